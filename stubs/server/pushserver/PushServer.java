// Stand-in for the game's push server (not rebuilt here). Start it with plain java:
//   java stubs/server/pushserver/PushServer.java PORT TASKS.json NEXTTIME [RESULT]
// It answers each device's request with {"result":RESULT (default "0"),"message":"","nexttime":NEXTTIME,
// "data":<the JSON array in TASKS.json>} and prints the fields that the device sent.
package pushserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PushServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1], args[2], args.length > 3 ? args[3] : "0");
		System.out.println("push server stand-in listening on port " + args[0]);
	}

	public static HttpServer start(int port, String tasksFile, String nexttime, String result) throws IOException {
		String tasks = new String(Files.readAllBytes(Paths.get(tasksFile)), StandardCharsets.UTF_8).trim();
		byte[] answer = ("{\"result\":\"" + result + "\",\"message\":\"\",\"nexttime\":\"" + nexttime
				+ "\",\"data\":" + tasks + "}").getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String form;
			try (InputStream in = exchange.getRequestBody()) {
				form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			for (String field : form.split("&")) {
				System.out.println("device sent " + URLDecoder.decode(field, StandardCharsets.UTF_8));
			}
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		return server;
	}
}
