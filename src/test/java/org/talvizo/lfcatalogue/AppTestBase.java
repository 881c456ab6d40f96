package org.talvizo.lfcatalogue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.rennodex.DownloadManager.CMDownloadManager;
import org.rennodex.PDFDocument.TOC.Data;
import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.listviewlazy.CMCarrello;
import org.rennodex.protocollo.CataloghiManager;
import org.rennodex.protocollo.CMUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stub.host.AppHost;
import stub.server.StubServer;

/** Each test: a fresh stand-in server on a free loopback port, the app pointed at it through its own setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;
	protected AppHost host;

	@Before
	public void startServer() throws Exception {
		// A new process: the singletons and session of a previous test are gone.
		ReflectionHelpers.setStaticField(CataloghiManager.class, "manager", null);
		ReflectionHelpers.setStaticField(CMDownloadManager.class, "applicationDocumentsDirectory", null);
		ReflectionHelpers.setStaticField(CMLocalizedString.class, "manager", null);
		ReflectionHelpers.setStaticField(CMCarrello.class, "lista", null);
		Data.listaGetSettoriPermessi = null;
		LFMiniCatalogueActivity.isDomestico = false;
		CMUtils.currentSessionId = "";
		CMUtils.dataUltimoAggiormento = "";
		CMUtils.articoliInCarrello = 0;
		CMUtils.evidenziaQtaCarrello = false;
		server = StubServer.start(0);
		AppHost.pointAt(url(""));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected String url(String path) {
		return "http://127.0.0.1:" + server.port() + "/" + path;
	}

	/** Starts the app from its launcher and logs in on the login screen as a person would. */
	protected AppHost login(String user, String password) {
		host = new AppHost().start(LFMiniCatalogueActivity.class);
		return host.type(R.id.tbLogin, user).type(R.id.tbPassword, password).click(R.id.bLogin);
	}
}
