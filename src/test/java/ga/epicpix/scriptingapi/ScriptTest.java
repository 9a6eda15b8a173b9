package ga.epicpix.scriptingapi;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	/**
	 * Messages captured since the last expect call, in log order.
	 */
	private ArrayList<String> logged = new ArrayList<String>();
	private Handler handler = new Handler() {
		public void publish(LogRecord r) { logged.add(r.getMessage()); }
		public void flush() {}
		public void close() {}
	};

	@Before
	public void setUp() {
		ScriptingAPI.scripts.clear();
		ScriptingAPI.logger.addHandler(handler);
	}

	@After
	public void tearDown() {
		ScriptingAPI.logger.removeHandler(handler);
	}

	private File write(String name, String... lines) throws Exception {
		File f = new File(dir.getRoot(), name);
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}

	private Script load(String name, String... lines) throws Exception {
		Script s = new Script(write(name, lines));
		s.read();
		ScriptingAPI.scripts.add(s);
		return s;
	}

	private void expect(String... lines) {
		assertEquals(Arrays.asList(lines), logged);
		logged.clear();
	}

	@Test
	public void runsOnlyOnItsEvent() throws Exception {
		load("a", "#start", "print a");
		load("b", "print b");
		// With #start then #stop, c is expected to run on STOP only; b, with no header, runs on
		// neither event.
		load("c", "#start", "#stop", "print c");
		Script.runEvent(ScriptRun.START);
		expect("<a:1>: a");
		Script.runEvent(ScriptRun.STOP);
		expect("<c:1>: c");
	}

	@Test
	public void printSubstitutesAndCountsBodyLines() throws Exception {
		// The reported 8 counts the blank, whitespace and '* note' lines after the header; unknown
		// names stay unreplaced, and p.g does not match pxg.
		load("p", "#start", "set global pg G", "", "set private pp P", "* note", "  ", "set global p.g D", "set private p[1]+ Q",
				"print $get:global@pg$-$get:private@pp$-$get:private@none$-$get:global@p.g$-$get:global@pxg$-$get:private@p[1]+$");
		Script.runEvent(ScriptRun.START);
		expect("<p:8>: G-P-$get:private@none$-D-$get:global@pxg$-Q");
	}

	@Test
	public void variablesKeepTheirScope() throws Exception {
		Script s = load("v", "#start", "print [$get:global@vg$|$get:private@vp$|$get:global@vc$]",
				"set private vp one two", "set private vp", "copy private global vp vg", "copy global private missing vp",
				"copy global global vg vc", "clear global vc", "print [$get:global@vg$|$get:private@vp$|$get:global@vc$]");
		load("w", "#stop", "print [$get:global@vg$]", "copy global private vg wp", "clear private wp", "clear global vg",
				"print [$get:global@vg$|$get:private@wp$]");
		// Executing v directly runs its body outside any event before START runs it again.
		s.execute();
		Script.runEvent(ScriptRun.START);
		Script.runEvent(ScriptRun.STOP);
		// Privates start empty on each run while globals persist, so START sees vg but not vp; a
		// valueless set and a copy from a missing global leave vp unchanged.
		expect("<v:1>: [$get:global@vg$|$get:private@vp$|$get:global@vc$]", "<v:8>: [one two|one two|$get:global@vc$]",
				"<v:1>: [one two|$get:private@vp$|$get:global@vc$]", "<v:8>: [one two|one two|$get:global@vc$]",
				"<w:1>: [one two]", "<w:5>: [$get:global@vg$|$get:private@wp$]");
	}

	@Test
	public void mainRunsStartThenStop() throws Exception {
		write("1", "#stop", "print stop $get:global@mg$");
		write("2", "#start", "set global mg x", "print start");
		ScriptingAPI.main(new String[] { dir.getRoot().getPath() });
		// START precedes STOP whatever the file order, so file 1 prints the global that file 2
		// set.
		expect("<2:2>: start", "<1:1>: stop x");
	}

}
