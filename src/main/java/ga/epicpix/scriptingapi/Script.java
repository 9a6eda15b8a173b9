/*
 * Loads a text script whose leading "#" lines choose the ScriptRun event it answers, then
 * interprets the body line by line. execute only has lines to run once read has filled the body,
 * and runEvent executes every loaded script whose event matches. The print, set, copy and clear
 * commands work on two maps: a static global map shared by all scripts and kept across runs, and a
 * private map made fresh on each execute.
 */
package ga.epicpix.scriptingapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Script {
	

	private File file;
	private String read = "";
	private ScriptRun run;
	private static HashMap<String, Object> globalVars = new HashMap<String, Object>();
	
	public Script(File loc) {
		file = loc;
	}
	
	public void read() {
		boolean started = false;
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line = "";
			
			// Leading "#" lines name the event that triggers this script; everything after is the body
			while ((line = reader.readLine()) != null) {
				if(line.startsWith("#") && !started) {
					// The first "#" is dropped and the text uppercased, so "#join" looks up JOIN.
					// A later header overwrites an earlier one, and an unknown name makes valueOf
					// throw IllegalArgumentException, which the IOException catch does not handle.
					run = ScriptRun.valueOf(line.toUpperCase().replaceFirst("#", ""));
				} else {
					started = true;
					read = read + line + "\n";
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void execute() {
		
		HashMap<String, Object> privateVars = new HashMap<String, Object>();
		
		// Counts body lines from 1, blank ones included, for the log prefix.
		int index = 1;
		for(String line : read.split("\n")) {
			
			String name = line.split(" ", -1)[0];
			// Drops the command word and one following space, so "print hi there" leaves "hi
			// there".
			String rest = line.replaceFirst(Pattern.quote(name), "").replaceFirst(" ", "");
			
			if(name.equalsIgnoreCase("print")) {
				
				// Placeholders have the form $get:global@key$. Globals are replaced before
				// privates, and keys missing from both maps stay as literal text.
				for(String n : globalVars.keySet()) {
					rest = rest.replaceAll("\\$get\\:global\\@" + Pattern.quote(n) + "\\$", Matcher.quoteReplacement(globalVars.get(n).toString()));
				}
				
				for(String n : privateVars.keySet()) {
					rest = rest.replaceAll("\\$get\\:private\\@" + Pattern.quote(n) + "\\$", Matcher.quoteReplacement(privateVars.get(n).toString()));
				}
				
				ScriptingAPI.logger.info("<" + file.getName() + ":" + index + ">: " + rest);
				
			} else if(name.equalsIgnoreCase("set")) {
				if(rest.split(" ").length >= 3) {
					String scope = rest.split(" ")[0];
					String key = rest.split(" ")[1];
					// Keeps everything after scope and key, spaces included, so "set private x a
					// b" stores "a b".
					String value = rest.replaceFirst(Pattern.quote(scope + " " + key + " "), "");
					if(scope.equalsIgnoreCase("private")) {
						privateVars.put(key, value);
					} else if(scope.equalsIgnoreCase("global")) {
						globalVars.put(key, value);
					}
				}
			} else if(name.equalsIgnoreCase("copy")) {
				if(rest.split(" ").length >= 4) {
					String srcScope = rest.split(" ")[0];
					String dstScope = rest.split(" ")[1];
					String srcKey = rest.split(" ")[2];
					String dstKey = rest.split(" ")[3];
					Object value = null;
					if(srcScope.equalsIgnoreCase("private")) {
						value = privateVars.get(srcKey);
					} else if(srcScope.equalsIgnoreCase("global")) {
						value = globalVars.get(srcKey);
					}
					// A missing source key leaves the destination untouched.
					if(value != null) {
						if(dstScope.equalsIgnoreCase("private")) {
							privateVars.put(dstKey, value);
						} else if(dstScope.equalsIgnoreCase("global")) {
							globalVars.put(dstKey, value);
						}
					}
				}
			} else if(name.equalsIgnoreCase("clear")) {
				if(rest.split(" ").length >= 2) {
					String scope = rest.split(" ")[0];
					String key = rest.split(" ")[1];
					if(scope.equalsIgnoreCase("private")) {
						privateVars.remove(key);
					} else if(scope.equalsIgnoreCase("global")) {
						globalVars.remove(key);
					}
				}
			}
			
			
			index++;
		}
	}
	
	public ScriptRun getRun() {
		return run;
	}
	
	@Override
	public String toString() {
		return this.getClass().getName() + "[run=" + run + "]";
	}

	public static void runEvent(ScriptRun r) {
		// Scripts run in the order ScriptingAPI.scripts yields them.
		for(Script s : ScriptingAPI.scripts) {
			if(s.getRun() == r) {
				s.execute();
			}
		}
	}
	

}
