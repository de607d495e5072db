package com.ibm.jac;

import com.ibm.jac.utils.CommonLog;
import com.ibm.log.Level;

import java.io.Serializable;
import java.util.Random;
import java.util.Vector;

/**
 * This represents a JAC schedule object. Each schedule element is held as a
 * boolean array with one entry per selectable value plus a trailing flag
 * entry.
 */

public class JACSchedule implements Serializable {

	static final long serialVersionUID = -2919620866486792911L;

	private static final String CLASS_NAME = "com.ibm.jac.JACSchedule";

	public static final String COPYRIGHT = 
		"Licensed Materials - Property of Sample Systems Inc\n" +
		"\n" +
		"Copyright Sample Systems Inc 2003, 2006.  All Rights Reserved\n" +
		"\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Sample Systems Inc\n";

	private static final String revision =
	" @(#)93  1.5  src/java/com/ibm/jac/JACSchedule.java, hc, scm5112, 080514a  5/14/08  08:51:08 ";

	// Month Of Year
	private boolean[] moy = null;

	// Day Of Month
	private boolean[] dom = null;

	// Day Of Week
	private boolean[] dow = null;

	// Hour Of Day
	private boolean[] hod = null;

	// Minute Of Hour
	private boolean[] moh = null;

	// store the release number for this schedule
	public int release_number = 0;

	// keep track if this was gathered from a group
	public boolean fromGroup = false;

	public JACSchedule() {
		super();

		// Every array is sized as its number of values plus one trailing flag entry (12+1, 31+1,
		// 7+1, 24+1, 60+1). All entries start false, flags included.
		CommonLog.entry(CLASS_NAME, "JACSchedule()");

		// initialize the arrays for the schedule elements
		moy = new boolean[13];
		dom = new boolean[32];
		dow = new boolean[8];
		hod = new boolean[25];
		moh = new boolean[61];

		CommonLog.exit(CLASS_NAME, "JACSchedule()");

	}

	/**
	 * This converts a boolean array to a printable form
	 * 
	 * @param array
	 * @return
	 */
	public String showArray(boolean[] array) {
		// Prints one character per entry, the trailing flag included, so a DOW array with entries
		// 0 and 2 and the flag set prints as x-x----x. A null array throws NullPointerException.
		CommonLog.entry(CLASS_NAME, "showArray");

		StringBuffer buffer = new StringBuffer();

		for (int lcv = 0; lcv < array.length; lcv++)
			if (array[lcv])
				buffer.append("x");
			else
				buffer.append("-");

		CommonLog.exit(CLASS_NAME, "showArray");

		return (buffer.toString());

	}

	/**
	 * This gets called so the user can display the schedule. This is primarily for debug 
	 * purposes.
	 */
	public void printSchedule() {
		CommonLog.entry(CLASS_NAME, "printSchedule");

		CommonLog.traceMessage(Level.DEBUG_MIN, CLASS_NAME, "printSchedule", "MOY", "com.ibm.jac.msg.CommonLabels", new Object[] {showArray(moy)});
		CommonLog.traceMessage(Level.DEBUG_MIN, CLASS_NAME, "printSchedule", "DOM", "com.ibm.jac.msg.CommonLabels", new Object[] {showArray(dom)});
		CommonLog.traceMessage(Level.DEBUG_MIN, CLASS_NAME, "printSchedule", "DOW", "com.ibm.jac.msg.CommonLabels", new Object[] {showArray(dow)});
		CommonLog.traceMessage(Level.DEBUG_MIN, CLASS_NAME, "printSchedule", "HOD", "com.ibm.jac.msg.CommonLabels", new Object[] {showArray(hod)});
		CommonLog.traceMessage(Level.DEBUG_MIN, CLASS_NAME, "printSchedule", "MOH", "com.ibm.jac.msg.CommonLabels", new Object[] {showArray(moh)});

		CommonLog.exit(CLASS_NAME, "printSchedule");

	}

	/**
	 * schedule constructor with the selectors given as packed int values
	 */
	public JACSchedule(int moy0, int dom0, int dom1, int dow0, int hod0, int moh0, int moh1) {
		// Starts from the all-false arrays of the default constructor, then overwrites each
		// element from its packed values.
		this();

		CommonLog.entry(CLASS_NAME, "JACSchedule(int, int, int, int, int, int, int)");

		setMOY(moy0);
		setDOM(dom0, dom1);
		setDOW(dow0);
		setHOD(hod0);
		setMOH(moh0, moh1);

		CommonLog.exit(CLASS_NAME, "JACSchedule(int, int, int, int, int, int, int)");

	}

	/**
	 * This sets every element of an array of booleans to false
	 * 
	 * @param array
	 */
	private void clearArray(boolean[] array) {
		CommonLog.entry(CLASS_NAME, "clearArray");

		for (int lcv = 0; lcv < array.length; lcv++)
			array[lcv] = false;

		CommonLog.exit(CLASS_NAME, "clearArray");

	}

	/**
	 * This creates a copy of an array of booleans and returns the copy.
	 * 
	 * @param array
	 * @return a copy of the array
	 */
	private boolean[] copyArray(boolean[] array) {
		CommonLog.entry(CLASS_NAME, "copyArray");

		boolean[] new_array = new boolean[array.length];
		System.arraycopy(array, 0, new_array, 0, new_array.length);

		CommonLog.exit(CLASS_NAME, "copyArray");

		return (new_array);
	}

	/**
	 * this method sets the MOY bit array data from a packed int value
	 */
	public void setMOY(int data0) {
		CommonLog.entry(CLASS_NAME, "setMOY(int)");

		// Copies 13 entries, so the returned array must have at least that many; entry 12 becomes
		// the trailing flag.
		boolean[] data_array0 = BitUtils.intToBitArray(data0);
		System.arraycopy(data_array0, 0, moy, 0, 13);

		CommonLog.exit(CLASS_NAME, "setMOY(int)");

	}

	/**
	 * this method sets the DOM bit array data from packed int values; only
	 * the lowest bit of the second value is used
	 */
	public void setDOM(int data0, int data1) {
		CommonLog.entry(CLASS_NAME, "setDOM(int, int)");

		boolean[] data_array0 = BitUtils.intToBitArray(data0);
		boolean[] data_array1 = BitUtils.intToBitArray(data1);
		// The first value supplies day entries 0 to 30. Only entry 0 of the second value's array
		// is used, as the flag at index 31; its other entries are ignored.
		System.arraycopy(data_array0, 0, dom, 0, 31);
		dom[31] = data_array1[0];

		CommonLog.exit(CLASS_NAME, "setDOM(int, int)");

	}

	/**
	 * this method sets the DOW bit array data from a packed int value
	 */
	public void setDOW(int data0) {
		CommonLog.entry(CLASS_NAME, "setDOW(int)");

		boolean[] data_array0 = BitUtils.intToBitArray(data0);
		// All 8 entries come from the one value, the flag at index 7 included.
		System.arraycopy(data_array0, 0, dow, 0, 8);

		CommonLog.exit(CLASS_NAME, "setDOW(int)");

	}

	/**
	 * this method sets the HOD bit array data from a packed int value
	 */
	public void setHOD(int data0) {
		CommonLog.entry(CLASS_NAME, "setHOD(int)");

		boolean[] data_array0 = BitUtils.intToBitArray(data0);
		// All 25 entries come from the one value, the flag at index 24 included.
		System.arraycopy(data_array0, 0, hod, 0, 25);

		CommonLog.exit(CLASS_NAME, "setHOD(int)");

	}

	/**
	 * this method sets the MOH bit array data from two packed int values
	 */
	public void setMOH(int data0, int data1) {
		CommonLog.entry(CLASS_NAME, "setMOH(int,int)");

		boolean[] data_array0 = BitUtils.intToBitArray(data0);
		boolean[] data_array1 = BitUtils.intToBitArray(data1);

		// Entries 0 to 30 come from the first value and entries 31 to 60 from the first 30 entries
		// of the second, so the second value's entry 29 becomes the flag at index 60.
		System.arraycopy(data_array0, 0, moh, 0, 31);
		System.arraycopy(data_array1, 0, moh, 31, 30);

		CommonLog.exit(CLASS_NAME, "setMOH(int,int)");

	}

	/**
	 * this method sets the MOY bit array data from an boolean array
	 * 
	 * @param data
	 *            boolean[] the data to set the MOY bit array from
	 * @exception IndexOutOfBoundsException <br>
	 *                the exception thrown if the data param is not 13 elements
	 *                long.
	 */
	public void setMOY(boolean[] data) throws IndexOutOfBoundsException {
		CommonLog.entry(CLASS_NAME, "setMOY(boolean)");

		// The length must count the flag entry. A null array fails here with NullPointerException.
		// Exit is logged before the throw so entry and exit stay paired. The array is kept by
		// reference, not copied, so later changes by the caller, or by randomize, show through
		// both ways.
		if (data.length != 13) {
			CommonLog.exit(CLASS_NAME, "setMOY(boolean)");
			throw new IndexOutOfBoundsException();
		}

		moy = data;

		CommonLog.exit(CLASS_NAME, "setMOY(boolean)");

	}

	/**
	 * this method sets the DOM bit array data from an boolean array <br>
	 * */
	public void setDOM(boolean[] data) throws IndexOutOfBoundsException {
		CommonLog.entry(CLASS_NAME, "setDOM(boolean)");

		// The length is 31 days plus the flag. The array is kept by reference, as in setMOY.
		if (data.length != 32) {
			CommonLog.exit(CLASS_NAME, "setDOM(boolean)");
			throw new IndexOutOfBoundsException();
		}

		dom = data;

		CommonLog.exit(CLASS_NAME, "setDOM(boolean)");

	}

	/**
	 * this method sets the DOW bit array data from an boolean array <br>
	 * */
	public void setDOW(boolean[] data) throws IndexOutOfBoundsException {
		CommonLog.entry(CLASS_NAME, "setDOW(boolean)");

		// The length is 7 days plus the flag. The array is kept by reference, as in setMOY.
		if (data.length != 8) {
			CommonLog.exit(CLASS_NAME, "setDOW(boolean)");
			throw new IndexOutOfBoundsException();
		}

		dow = data;

		CommonLog.exit(CLASS_NAME, "setDOW(boolean)");

	}

	/**
	 * this method sets the HOD bit array data from an boolean array <br>
	 * */
	public void setHOD(boolean[] data) throws IndexOutOfBoundsException {
		CommonLog.entry(CLASS_NAME, "setHOD(boolean)");

		// The length is 24 hours plus the flag. The array is kept by reference, as in setMOY.
		if (data.length != 25) {
			CommonLog.exit(CLASS_NAME, "setHOD(boolean)");
			throw new IndexOutOfBoundsException();
		}

		hod = data;

		CommonLog.exit(CLASS_NAME, "setHOD(boolean)");

	}

	/**
	 * this method sets the MOH bit array data from an boolean array <br>
	 * */
	public void setMOH(boolean[] data) throws IndexOutOfBoundsException {
		CommonLog.entry(CLASS_NAME, "setMOH(boolean)");

		// The length is 60 minutes plus the flag. The array is kept by reference, as in setMOY.
		if (data.length != 61) {
			CommonLog.exit(CLASS_NAME, "setMOH(boolean)");
			throw new IndexOutOfBoundsException();
		}

		moh = data;

		CommonLog.exit(CLASS_NAME, "setMOH(boolean)");

	}

	/**
	 * this method returns the MOY bit array data
	 * 
	 * @return boolean[] <br>
	 * */
	public boolean[] getMOYArray() {
		// Returns the live array, not a copy; randomize relies on this to change the schedule in
		// place.
		CommonLog.entryExit(CLASS_NAME, "getMOYArray");

		return (moy);
	}

	/**
	 * this method returns the DOM bit array data
	 * 
	 * @return boolean[] <br>
	 * */
	public boolean[] getDOMArray() {
		CommonLog.entryExit(CLASS_NAME, "getDOMArray");

		return (dom);
	}

	/**
	 * this method returns the DOW bit array data
	 * 
	 * @return boolean[] <br>
	 * */
	public boolean[] getDOWArray() {
		CommonLog.entryExit(CLASS_NAME, "getDOWArray");

		return (dow);
	}

	/**
	 * this method returns the HOD bit array data
	 * 
	 * @return boolean[] <br>
	 * */
	public boolean[] getHODArray() {
		CommonLog.entryExit(CLASS_NAME, "getHODArray");

		return (hod);
	}

	/**
	 * this method returns the MOH bit array data
	 * 
	 * @return boolean[] <br>
	 * */
	public boolean[] getMOHArray() {
		CommonLog.entryExit(CLASS_NAME, "getMOHArray");

		return (moh);
	}

	/**
	 * this method returns the MOY bit array data packed into an int
	 * 
	 * @return int <br>
	 * */
	public int getMOYInt0() {
		CommonLog.entry(CLASS_NAME, "getMOHInt0");

		boolean[] data_array0 = new boolean[13];
		// Copies all 13 entries, flag included, so the packed value covers exactly this element.
		System.arraycopy(moy, 0, data_array0, 0, 13);

		CommonLog.exit(CLASS_NAME, "getMOHInt0");

		return (BitUtils.bitArrayToInt(data_array0));
	}

	/**
	 * this method returns the first 31 entries of the DOM bit array data
	 * packed into an int
	 * 
	 * @return int <br>
	 * */
	public int getDOMInt0() {
		CommonLog.entry(CLASS_NAME, "getDOMInt0");

		boolean[] data_array0 = new boolean[31];
		// Only the 31 day entries are packed here. The flag at index 31 is returned by getDOMInt1,
		// matching the split used by setDOM(int, int).
		System.arraycopy(dom, 0, data_array0, 0, 31);

		CommonLog.exit(CLASS_NAME, "getDOMInt0");

		return (BitUtils.bitArrayToInt(data_array0));
	}

	/**
	 * this method returns the second packed int of the DOM bit array data. 
	 * It only holds the last entry of the array.
	 * 
	 * @return int <br>
	 * */
	public int getDOMInt1() {
		CommonLog.entry(CLASS_NAME, "getDOMInt1");

		// The result is always 0 or 1.
		if (dom[31] == true) {
			CommonLog.exit(CLASS_NAME, "getDOMInt1");
			return (1);
		}
		CommonLog.exit(CLASS_NAME, "getDOMInt1");

		return (0);

	}

	/**
	 * this method returns the DOW bit array data packed into an int
	 * 
	 * @return int <br>
	 * */
	public int getDOWInt0() {
		CommonLog.entry(CLASS_NAME, "getDOWInt0");

		boolean[] data_array0 = new boolean[8];
		System.arraycopy(dow, 0, data_array0, 0, 8);

		CommonLog.exit(CLASS_NAME, "getDOWInt0");

		return (BitUtils.bitArrayToInt(data_array0));
	}

	/**
	 * this method returns the HOD bit array data packed into an int
	 * 
	 * @return int <br>
	 * */
	public int getHODInt0() {
		CommonLog.entry(CLASS_NAME, "getHODInt0");

		boolean[] data_array0 = new boolean[25];
		System.arraycopy(hod, 0, data_array0, 0, 25);

		CommonLog.exit(CLASS_NAME, "getHODInt0");

		return (BitUtils.bitArrayToInt(data_array0));
	}

	/**
	 * this method returns the first 31 entries of the MOH bit array data
	 * packed into an int
	 * 
	 * @return int <br>
	 * */
	public int getMOHInt0() {
		CommonLog.entry(CLASS_NAME, "getMOHInt0");

		boolean[] data_array0 = new boolean[31];
		System.arraycopy(moh, 0, data_array0, 0, 31);

		CommonLog.exit(CLASS_NAME, "getMOHInt0");

		return (BitUtils.bitArrayToInt(data_array0));
	}

	/**
	 * this method returns the remaining 30 entries of the MOH bit array data
	 * packed into an int
	 * 
	 * @return int <br>
	 * */
	public int getMOHInt1() {
		CommonLog.entry(CLASS_NAME, "getMOHInt1");

		boolean[] data_array0 = new boolean[30];
		// Entries 31 to 60 are packed, so the flag at index 60 lands in the last of these 30
		// positions, matching setMOH(int, int).
		System.arraycopy(moh, 31, data_array0, 0, 30);

		CommonLog.exit(CLASS_NAME, "getMOHInt1");

		return (BitUtils.bitArrayToInt(data_array0));
	}

	public boolean hasMOYDefined() {
		CommonLog.entry(CLASS_NAME, "hasMOYDefined");

		// Stops before index 12, so a set flag on its own does not count as a defined month.
		for (int i = 0; i < 12; i++) {
			if (moy[i] == true) {
				CommonLog.exit(CLASS_NAME, "hasMOYDefined");
				return true;
			}
		}

		CommonLog.exit(CLASS_NAME, "hasMOYDefined");
		return false;

	}

	public boolean hasDOMDefined() {
		CommonLog.entry(CLASS_NAME, "hasDOMDefined");

		// Stops before the flag at index 31, as in hasMOYDefined.
		for (int i = 0; i < 31; i++) {
			if (dom[i] == true) {
				CommonLog.exit(CLASS_NAME, "hasDOMDefined");
				return true;
			}
		}

		CommonLog.exit(CLASS_NAME, "hasDOMDefined");
		return false;

	}

	public boolean hasDOWDefined() {
		CommonLog.entry(CLASS_NAME, "hasDOWDefined");

		// Stops before the flag at index 7.
		for (int i = 0; i < 7; i++) {
			if (dow[i] == true) {
				CommonLog.exit(CLASS_NAME, "hasDOWDefined");
				return true;
			}
		}

		CommonLog.exit(CLASS_NAME, "hasDOWDefined");
		return false;

	}

	public boolean hasHODDefined() {
		CommonLog.entry(CLASS_NAME, "hasHODDefined");

		// Stops before the flag at index 24.
		for (int i = 0; i < 24; i++) {
			if (hod[i] == true) {
				CommonLog.exit(CLASS_NAME, "hasHODDefined");
				return true;
			}
		}

		CommonLog.exit(CLASS_NAME, "hasHODDefined");
		return false;

	}

	public boolean hasMOHDefined() {
		CommonLog.entry(CLASS_NAME, "hasMOHDefined");

		// Stops before the flag at index 60.
		for (int i = 0; i < 60; i++) {
			if (moh[i] == true) {
				CommonLog.exit(CLASS_NAME, "hasMOHDefined");
				return true;
			}
		}

		CommonLog.exit(CLASS_NAME, "hasMOHDefined");
		return false;

	}

	/**
	 * Returns the packed int with only the first minute bit set.
	 */
	public static int getFirstMinuteMOH0() {
		// Only entry 0 is set; the other 31 entries stay false.
		boolean[] minArray = new boolean[32];
		minArray[0] = true;
		return BitUtils.bitArrayToInt(minArray);
	}

	/**
	 * Returns the packed int with all twelve month bits set.
	 */
	public static int getFullMOY() {
		boolean[] moyArray = new boolean[13];
		// Stops before the last entry, so the flag stays false and a schedule set from this value
		// is left as is by randomize.
		for (int i = 0; i < (moyArray.length - 1); i++) {
			moyArray[i] = true;
		}
		return BitUtils.bitArrayToInt(moyArray);
	}

	/**
	 * Reduces each schedule element to one randomly chosen entry, where the
	 * element asks for it.
	 */
	public void randomize() {
		// Works in place through the live arrays the getters return. Elements whose trailing flag
		// is not set are left untouched. The chosen indexes are discarded.
		randomizeSelector(getMOYArray());
		randomizeSelector(getDOMArray());
		randomizeSelector(getDOWArray());
		randomizeSelector(getHODArray());
		randomizeSelector(getMOHArray());
	}

	/**
	 * Method randomizeSelector.
	 * 
	 * @param schedule
	 *            - which portion of the schedule object to operate on
	 * @return int - the index of the selected entry, or -1 if none was chosen
	 */
	private int randomizeSelector(boolean[] schedule) {
		// The last entry is the flag and is never a candidate.
		if (schedule[schedule.length - 1]) {
			// the trailing flag asks for one of the set entries
			// to be picked at random

			Vector chooseFrom = new Vector();
			for (int lcv = 0; lcv < (schedule.length - 1); lcv++)
				if (schedule[lcv])
					chooseFrom.addElement(new Integer(lcv));
			// With nothing to choose, the array is left unchanged, its flag still set.
			if (chooseFrom.size() == 0) {
				// no entries are set, so there is nothing to choose
				return (-1);
			}
			Random random = new Random();
			// nextFloat is in [0, 1), so truncation gives 0 to size-1. With 3 candidates and 0.7
			// this is (int) 2.1 = 2, the third set entry.
			int chosenEntry = (int) (random.nextFloat() * chooseFrom.size());
			int chosenOne = ((Integer) (chooseFrom.elementAt(chosenEntry)))
					.intValue();
			// Clears the flag as well, so a second randomize leaves this element alone.
			for (int lcv = 0; lcv < (schedule.length); lcv++)
				schedule[lcv] = false;
			schedule[chosenOne] = true;
			return (chosenOne);
		}
		return (-1);
	}

}
