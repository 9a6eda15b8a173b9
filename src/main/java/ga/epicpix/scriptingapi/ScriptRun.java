/*
 * The two events a script can be tied to.
 */
package ga.epicpix.scriptingapi;

public enum ScriptRun {
	START, STOP
}
