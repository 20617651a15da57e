/*
 * Stand-in for the app's servers, part: the message server: SMS and MMS zips, recorded per recipient, paid from the balance.
 */
package org.dravoza.kgty.stub;

class MessageApi {

	MessageApi(final StubServer server) {
	}
}
