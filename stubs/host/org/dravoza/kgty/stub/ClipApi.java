/*
 * Stand-in for the app's servers, part: sound-clip and part search (/tage), music recommendations, hot words and default parts.
 */
package org.dravoza.kgty.stub;

class ClipApi {

	ClipApi(final StubServer server) {
	}
}
