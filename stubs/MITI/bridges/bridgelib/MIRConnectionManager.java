/*
 * Stand-in for the host SDK: the connection manager of a bridge run. It holds no path mappings,
 * so every path maps to itself.
 */
package MITI.bridges.bridgelib;

public class MIRConnectionManager {
	private static final MIRConnectionManager INSTANCE = new MIRConnectionManager();

	public static MIRConnectionManager getInstance() {
		return INSTANCE;
	}

	/** Maps a path through the path mappings (in either direction); with none, the path is kept. */
	public String mapPath(String pPath, boolean pReverse) {
		return pPath;
	}
}
