/*
 * Stand-in for the update server: the version check answers "<versionName>+<apk url>" from the
 * stub server's settings (update.version, update.apk: a file of its content folder).
 */
package org.dravoza.kgty.stub;

class UpdateApi {

	UpdateApi(final StubServer server) {
		server.on("/home/mcc/mcc-conf/Version1", call -> StubServer.text(
				server.settings.getProperty("update.version", "1.0") + "+" + server.url()
						+ server.settings.getProperty("update.apk", "/apk/Kagu.apk")));
	}
}
