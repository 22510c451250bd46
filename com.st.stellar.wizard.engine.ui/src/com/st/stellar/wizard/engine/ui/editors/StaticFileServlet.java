/*
 * Answers GET requests for files in one folder. A URI of the form /<serverId>/rest maps to
 * folder/rest, and any other URI, or a path that is not a file, gives 404. A file that is found is
 * streamed with a content type and no-cache.
 */
package com.st.stellar.wizard.engine.ui.editors;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the files of one folder under /&lt;serverId&gt;/.
 */
public class StaticFileServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private final File folder;
	private final String prefix;

	public StaticFileServlet(String folder, String serverId) {
		this.folder = new File(folder);
		this.prefix = "/" + serverId + "/";
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String uri = req.getRequestURI();
		// With serverId w1, the URI /w1/img/a.svg resolves to img/a.svg inside the folder.
		File file = uri.startsWith(prefix) ? new File(folder, uri.substring(prefix.length())) : null;
		if (file == null || !file.isFile()) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String name = file.getName();
		// Suffixes set the SVG and JavaScript types ahead of the guess by name, and a name the
		// guess does not know falls back to application/octet-stream.
		String type = name.endsWith(".svg") ? "image/svg+xml"
				: name.endsWith(".js") ? "text/javascript" : URLConnection.guessContentTypeFromName(name);
		resp.setContentType(type == null ? "application/octet-stream" : type);
		resp.setHeader("Cache-Control", "no-cache");
		Files.copy(file.toPath(), resp.getOutputStream());
	}
}
