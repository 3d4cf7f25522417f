/*
 * Background thread that sends queued outgoing messages by HTTP POST and publishes the parsed
 * replies. run waits on the shared requests vector, sends each queued message in order, adds each
 * response to results with notifyAll, then empties the queue. The requests lock is held during the
 * sends, so adding requests waits until the batch is done. An interrupt, or a message that keeps
 * failing past 35 seconds, ends the loop and shows a connection error.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class RequestWorker extends Thread {

	private String baseUrl;
	private Vector requests;
	private Vector results;

	public RequestWorker(Vector requests, Vector results) {

		// Sets the default base address so run can start without a setHost call.
		setHost(null);
		this.requests = requests;
		this.results = results;

	}

	public void run() {

		boolean error = false;

		requestLoop:
		while (!error) {

			synchronized (requests) {

				// An interrupt ends the wait, and with it the worker.
				while (requests.size() == 0 && !error) {

					try {

						// On interrupt the queue is still empty, so nothing is sent and the outer
						// loop then ends with the error shown.
						requests.wait();

					} catch (InterruptedException e) {

						error = true;

					}

				}

				Enumeration requestEnum = requests.elements();

				while (requestEnum.hasMoreElements()) {

					OutgoingMessage request = (OutgoingMessage)requestEnum
							.nextElement();

					String servlet = pathFor(request);

					Packet response = null;
					long requestTime = System.currentTimeMillis();

					while (response == null) {

						// Failed sends are retried every five seconds.
						response = send(baseUrl, servlet, request);
						if (response == null) {

							// Gives up on the whole worker after 35 seconds of failed retries
							if (requestTime + 35000 < System
									.currentTimeMillis()) {
								// Leaves the unsent requests in the vector and exits the
								// synchronized block.
								break requestLoop;
							}

							try
							{
								Thread.sleep(5000);
							}
							catch (InterruptedException e)
							{
							}
						}
					}

					synchronized (results) {

						results.addElement(response);
						results.notifyAll();

					}

				}

				requests.removeAllElements();

			}

		}

		Display2.getInstance().showError("Internet connection failure.");

	}

	/**
	 * Returns null on any exception; the finally block closes whatever a failure left open, since
	 * successful steps null their references.
	 */
	private synchronized Packet send(String baseURL, String servlet,
			OutgoingMessage message) {

		HttpConnection httpConn = null;
		DataInputStream in = null;
		OutputStream out = null;

		Packet response;

		try {

			httpConn = (HttpConnection) Connector.open(baseURL + servlet,
					Connector.READ_WRITE);
			httpConn.setRequestMethod(HttpConnection.POST);
			httpConn.setRequestProperty("Connection", "close");
			httpConn.setRequestProperty("Content-type",
					"application/octet-stream");

			out = httpConn.openOutputStream();
			message.send(out);
			out.flush();
			out.close();
			out = null;

			in = httpConn.openDataInputStream();
			response = readResponse(in);
			in.close();
			in = null;

			httpConn.close();
			httpConn = null;

		} catch (Exception e) {

			response = null;

		} finally {

			try {

				if (out != null)
					out.close();
				if (in != null)
					in.close();
				if (httpConn != null)
					httpConn.close();

			} catch (Exception e) {

			}

			System.gc();
		}

		return response;

	}

	private Packet readResponse(DataInputStream in) throws IOException {

		Packet response;

		// The first byte gives the packet type; Packet reads the rest.
		byte type = in.readByte();

		response = new Packet(type);
		response.read(in);

		return response;

	}

	private String pathFor(OutgoingMessage request) {

		// Categories 1 to 3 map to their own paths; any other goes to a fallback path.
		switch (request.category) {
		case 1:
			return "games.Player.do";
		case 2:
			return "games.Game.do";
		case 3:
			return "games.Move.do";
		default:
			return "unknown.do";
		}
	}

	public void setHost(String host) {

		if (host == null)
			host = "api.server.example";

		// The trailing slash lets the paths from pathFor be appended directly.
		baseUrl = "http://" + host + "/";

	}

}
