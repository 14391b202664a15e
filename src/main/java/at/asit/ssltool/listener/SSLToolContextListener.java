package at.asit.ssltool.listener;

import at.asit.ssltool.ssl.ObjectIDs;
import at.asit.ssltool.util.Template;

import demo.DemoUtil;
import demo.SSLKeyStore;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * This class is called when the servlet context starts. Here the app is
 * initialized.
 */
public class SSLToolContextListener implements ServletContextListener {
	
	/**
	 * Initializes the demos, keystore, template and object IDs
	 */
	@Override
	public void contextInitialized(ServletContextEvent sce) {
		// Demos are initialized before the keystore, template and object IDs are built.
		DemoUtil.initDemos();

		// Build keystore
		SSLKeyStore.init(realPath(sce) + parameterValue(sce, "ssltool.keystore"));

		// Build template
		Template.getInstance().setHTMLTemplate(realPath(sce)
								+ parameterValue(sce, "ssltool.template")
		);

		ObjectIDs.init();
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
	}

	// helper method for getting real path of a resource in the app
	private String realPath(ServletContextEvent sce) {
		// getRealPath may return null (for example when the app runs from an unpacked archive); an
		// empty prefix is used then.
		String realPath = sce.getServletContext().getRealPath("");

		return (realPath != null) ? realPath : "";
	}

	// get a correct path with a leading '/'
	private String parameterValue(ServletContextEvent sce, String parameterName) {
		String paramValue = sce.getServletContext().getInitParameter(parameterName);

		if (!paramValue.startsWith("/")) {
			return "/" + paramValue;
		}

		return paramValue;
	}
}
