/*
 * Stand-in for the app's servers, part: today's content (history, festival, birthday), share and install statistics.
 */
package org.dravoza.kgty.stub;

class ContentApi {

	ContentApi(final StubServer server) {
	}
}
