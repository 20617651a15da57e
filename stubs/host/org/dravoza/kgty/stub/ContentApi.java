/*
 * Stand-in for the app's servers, part: today's content and install statistics.
 * Today's history, festival and birthday picks are files of the content folder
 * (storage1/FrontShow/{History,Festival}/<MMdd>/index.json, Birthday/index.json) with their pictures;
 * the install statistics count each device once ("0"), and answer "101" for a repeat.
 */
package org.dravoza.kgty.stub;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The set of counted devices is held only in memory.
 */
class ContentApi {

	/** the devices whose installs were counted */
	final Set<String> installs = ConcurrentHashMap.newKeySet();

	ContentApi(final StubServer server) {
		server.on("/UserEnvServlet", call -> StubServer.text(installs.add(call.param("uid")) ? "0" : "101"));
	}
}
