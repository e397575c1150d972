/*
 * Adds a heartbeat to the connection's outbox every heartbeatInterval milliseconds while the
 * connection is alive, so the peer keeps receiving traffic; both readers drop heartbeats on
 * arrival.
 */
package cn.gardario.vui.discovery;

class HeartbeatTask implements Runnable {

	HeartbeatTask(ClientConnection connection) {
		this.connection = connection;
	}

	public void run() {
		while (connection.alive) {
			connection.outbox.offer("##HB##");

            try {
                Thread.sleep(connection.heartbeatInterval);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
		}
	}

	final ClientConnection connection;
}
