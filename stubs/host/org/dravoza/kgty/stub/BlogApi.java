/*
 * Stand-in for the app's servers, part: the micro-blog gateway: account binding and posts.
 */
package org.dravoza.kgty.stub;

class BlogApi {

	BlogApi(final StubServer server) {
	}
}
