package sample.collector;

/**
 * The sample collector, but only for Windows: elsewhere the agent sends its
 * "does not run on this operating system" error instead of rows.
 */
public class WindowsOnlyCollector extends SampleCollector {

	/**
	 * Its own table name keeps its rows apart from SampleCollector's SAMPLE_ROWS.
	 */
	public String getTableName() {
		return "WINDOWS_ROWS";
	}

	/**
	 * Only Windows is listed; the rows come from the inherited execute.
	 */
	public String[] getCompatibleOS() {
		return new String[] { "Windows" };
	}
}
