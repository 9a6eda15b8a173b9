/*
 * Loads every file in a scripts folder, sorted, into the shared list, then fires the start event
 * and afterwards the stop event.
 */
package ga.epicpix.scriptingapi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

public class ScriptingAPI {

	public static Logger logger = Logger.getLogger("ScriptingAPI");
	public static ArrayList<Script> scripts = new ArrayList<Script>();

	public static void main(String[] args) {
		File folder = new File(args.length > 0 ? args[0] : "scripts");
		// Creating the folder first means listFiles sees a directory and so returns an array
		// rather than null.
		folder.mkdirs();
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for(File f : files) {
			Script s = new Script(f);
			s.read();
			scripts.add(s);
		}
		Script.runEvent(ScriptRun.START);
		Script.runEvent(ScriptRun.STOP);
	}

}
