/*
 * Stand-in for the app's servers, part: picture and expression search (/api), hot words and their files.
 */
package org.dravoza.kgty.stub;

class PicApi {

	PicApi(final StubServer server) {
	}
}
