package sample.collector;

import com.ibm.jac.Collector;
import com.ibm.jac.Message;

import java.util.Iterator;
import java.util.Vector;

/**
 * A tiny collector for the agent runs and tests (not part of the build: the
 * tests and the README compile it into its own JAR). It returns one row per
 * value of its ROWS parameter, with the operating system it ran on.
 */
public class SampleCollector extends Collector {

	public String getTableName() {
		return "SAMPLE_ROWS";
	}

	public Vector getTableStructure() {
		Vector columns = new Vector();
		columns.add("NAME");
		columns.add("OS_NAME");
		return columns;
	}

	public Vector getParameters() {
		Vector params = new Vector();
		params.add("ROWS");
		return params;
	}

	public int getReleaseNumber() {
		return 1;
	}

	public Message execute() {
		Message msg = new Message(getTableName());
		// The first row names the columns, in the order getTableStructure gives them.
		msg.getDataVector().add(new String[] { "NAME", "OS_NAME" });
		// One row per ROWS value, in the order getParameterValues returns them.
		for (Iterator i = getParameterValues("ROWS").iterator(); i.hasNext();) {
			msg.getDataVector().add(new String[] { (String) i.next(), System.getProperty("os.name") });
		}
		return msg;
	}
}
