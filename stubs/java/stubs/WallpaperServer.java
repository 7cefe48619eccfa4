// Stand-in for the wallpaper server: serves a folder of sample wallpapers over plain HTTP on a
// local port. The app reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
package stubs;

import com.alleRix.util.XMEnDecrypt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves root/wp_hdResource/&lt;category&gt;/&lt;x&gt;.jpg and sm_&lt;x&gt;.jpg. Every
 * &lt;folder&gt;/index.xml is built on request from what the folder holds (sub-folders as "Fold"
 * records, large JPEGs as "File" records naming their sm_ thumbnail), encrypted with XMEnDecrypt
 * as the app expects. GET and POST are answered alike, origin-form and proxy-form request lines
 * are both accepted, and "Range: bytes=a-b" gets a 206 with the slice.
 */
public class WallpaperServer {

	private final File root;
	private ServerSocket serverSocket;

	public WallpaperServer(File root) {
		this.root = root;
	}

	/**
	 * The sample folder shipped beside this class, relative to the working directory (the
	 * project folder when Maven runs).
	 */
	public static File sampleRoot() {
		return new File("stubs/wallpapers").getAbsoluteFile();
	}

	/**
	 * Binds 127.0.0.1 on a free port and serves on a daemon thread. Returns the port.
	 */
	public int start() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptThread = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket socket = serverSocket.accept();
						Thread worker = new Thread(new Runnable() {
							public void run() {
								serve(socket);
							}
						});
						worker.setDaemon(true);
						worker.start();
					}
				} catch (IOException e) {
					// Closed by stop().
				}
			}
		}, "WallpaperServer");
		acceptThread.setDaemon(true);
		acceptThread.start();
		return serverSocket.getLocalPort();
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Answers one request, then closes the connection.
	 */
	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			String[] requestLine = readLine(in).split(" ");
			String range = null;
			int bodyLength = 0;
			String line;
			while ((line = readLine(in)).length() > 0) {
				int colon = line.indexOf(':');
				String name = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				if (name.equalsIgnoreCase("Content-Length")) {
					bodyLength = Integer.parseInt(value);
				} else if (name.equalsIgnoreCase("Range")) {
					range = value;
				}
			}
			// The body of a POST is read and ignored.
			for (int i = 0; i < bodyLength; i++) {
				in.read();
			}

			// Proxy form "http://host/path" is cut down to "/path"; a query is dropped.
			String path = requestLine[1];
			if (path.startsWith("http://")) {
				int slash = path.indexOf('/', "http://".length());
				path = slash < 0 ? "/" : path.substring(slash);
			}
			if (path.indexOf('?') > -1) {
				path = path.substring(0, path.indexOf('?'));
			}

			File file = new File(root, path);
			byte[] data = null;
			String contentType = "application/octet-stream";
			if (file.getName().equals("index.xml") && file.getParentFile().isDirectory()) {
				data = XMEnDecrypt.XMEncryptString(buildIndex(file.getParentFile()).getBytes("UTF-8"));
				contentType = "text/xml";
			} else if (file.isFile()) {
				data = Files.readAllBytes(file.toPath());
				if (file.getName().toLowerCase().endsWith(".jpg")) {
					contentType = "image/jpeg";
				}
			}

			OutputStream out = socket.getOutputStream();
			if (data == null) {
				byte[] notFound = "Not Found".getBytes("UTF-8");
				writeResponse(out, "404 Not Found", "text/plain", notFound, 0, notFound.length, null);
			} else if (range != null && range.startsWith("bytes=")) {
				String[] ab = range.substring("bytes=".length()).split("-", 2);
				int start = Integer.parseInt(ab[0].trim());
				int end = data.length - 1;
				if (ab[1].trim().length() > 0 && Integer.parseInt(ab[1].trim()) < end) {
					end = Integer.parseInt(ab[1].trim());
				}
				writeResponse(out, "206 Partial Content", contentType, data, start, end - start + 1,
						"Content-Range: bytes " + start + "-" + end + "/" + data.length + "\r\n");
			} else {
				writeResponse(out, "200 OK", contentType, data, 0, data.length, null);
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * One record a line, as AssetUtil.createXML writes it and Protocals.getCategories parses it:
	 * sub-folders as "Fold" (cover: the thumbnail of its first image), then the large images.
	 */
	private String buildIndex(File folder) {
		List<String> folders = new ArrayList<String>();
		for (File f : folder.listFiles()) {
			if (f.isDirectory()) {
				folders.add(f.getName());
			}
		}
		Collections.sort(folders);

		StringBuffer sB = new StringBuffer();
		sB.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
		for (String name : folders) {
			List<String> images = largeImages(new File(folder, name));
			String cover = images.size() > 0 ? "sm_" + images.get(0) : "";
			sB.append("<Name>" + name + "</Name><Type>Fold</Type><CoverImg>" + cover
					+ "</CoverImg><Category>D</Category>\r\n");
		}
		for (String name : largeImages(folder)) {
			sB.append("<Name>sm_" + name + "</Name><Type>File</Type><CoverImg></CoverImg><Category>F</Category>\r\n");
		}
		return sB.toString();
	}

	/**
	 * The JPEGs of a folder without the sm_ thumbnails, sorted so every machine lists them alike.
	 */
	private static List<String> largeImages(File folder) {
		List<String> images = new ArrayList<String>();
		for (String name : folder.list()) {
			String lower = name.toLowerCase();
			if (lower.endsWith(".jpg") && !lower.startsWith("sm_")) {
				images.add(name);
			}
		}
		Collections.sort(images);
		return images;
	}

	private static void writeResponse(OutputStream out, String status, String contentType,
			byte[] data, int offset, int length, String extraHeader) throws IOException {
		StringBuffer head = new StringBuffer();
		head.append("HTTP/1.1 " + status + "\r\n");
		head.append("Content-Type: " + contentType + "\r\n");
		head.append("Content-Length: " + length + "\r\n");
		if (extraHeader != null) {
			head.append(extraHeader);
		}
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes("ISO-8859-1"));
		out.write(data, offset, length);
	}

	/**
	 * Reads one header line without its CRLF; "" at the blank line or at end of stream.
	 */
	private static String readLine(InputStream in) throws IOException {
		StringBuffer sB = new StringBuffer();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				sB.append((char) c);
			}
		}
		return sB.toString();
	}
}
