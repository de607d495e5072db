package com.ibm.jac;

import com.ibm.jac.utils.CommonLog;

import java.io.Serializable;
import java.util.Vector;

/**
 * Collector that returns data for several tables from one collection job.
 * <P>
 * Derived classes implement the getTables and executeV2 methods; the
 * single-table methods inherited from Collector are final here and
 * return null.
 * @see Message
 */
abstract public class CollectorV2 extends Collector {

	/**
	 * Literal name passed to CommonLog. Renaming or moving the class does not update it.
	 */
	private static final String CLASS_NAME = "com.ibm.jac.CollectorV2";
	private static final String revision = " @(#)83  1.3  src/java/com/ibm/jac/CollectorV2.java, hc, scm5112, 080212a  10/26/07  08:47:12 ";

	/**
	 * Not used by CollectorV2 classes.
	 *
	 * @return Always null.
	 */
	@Override
	public final String getTableName() {
		// Always null, because the method is final here. Table names come from each CollectorTable
		// returned by getTables().
		CommonLog.entryExit(CLASS_NAME, "getTableName");
		return null;
	}

	/**
	 * Not used by CollectorV2 classes; table structures come from getTables().
	 *
	 *@return Always null.
	 *@see CollectorV2.CollectorTable.Column
	 */
	@Override
	public final Vector getTableStructure() {
		// Always null, and subclasses cannot override it. Column layouts are read from
		// CollectorTable.getColumns() instead.
		CommonLog.entryExit(CLASS_NAME, "getTableStructure");
		return null;
	}

	/**
	 * The getTables method must provide an array of CollectorTable objects.
	 *<p>
	 * It must be implemented in child classes.
	 * 
	 *@return Array of CollectorTable objects
	 *@see CollectorV2.CollectorTable
	 */
	abstract public CollectorTable[] getTables();

	/**
	 * Not used by CollectorV2 classes; the collection is done by executeV2().
	 *
	 *@return Always null.
	 */
	@Override
	public final Message execute(){
		// Final, so a CollectorV2 never returns a result through this method. Callers must use
		// executeV2(), which returns one Message per result.
		CommonLog.entryExit(CLASS_NAME, "execute");
		return null;
	}

	/**
	 * The executeV2 method performs the collection.
	 * It must be implemented in child classes.
	 * 
	 *@return Collection results as an array of Message objects.
	 */
	abstract public Message[] executeV2();
	

	/**
	 * Describes one result table: a name plus its columns in the order they were added. It is
	 * Serializable, so every field must stay serializable as well.
	 */
	static public class CollectorTable implements Serializable {
		/**
		 * Changing this value stops instances serialized with the old value from being read back.
		 */
		static final long serialVersionUID = 1;
		private static final String CLASS_NAME = "com.ibm.jac.CollectorV2.CollectorTable";

		/**Table name string*/
		private String tableName;
		/**Vector of elements holding table column information*/
		private Vector columns;

		/**
	 	 *CollectorTable constructor
	 	 *
	 	 *@param tableName Table name string
	 	 */
		public CollectorTable(String tableName) {
			CommonLog.entry(CLASS_NAME, "CollectorTable");
			this.tableName = tableName;
			// Starts as an empty Vector, so getColumns() never returns null, even for a table with
			// no columns.
			this.columns = new Vector();
			CommonLog.exit(CLASS_NAME, "CollectorTable");
		}

		/**
		 *Adds a column to the table structure
		 *
		 *@param newColumn New column to be added (<I>just use the constructor in Column</I>)
		 *@see CollectorV2.CollectorTable.Column
		 */
		public void addColumn(Column newColumn) {
			CommonLog.entry(CLASS_NAME, "addColumn");
			// Appends in call order, and that order is the column order. Duplicate names and null
			// entries are not rejected.
			columns.addElement(newColumn);
			CommonLog.exit(CLASS_NAME, "addColumn");
		}

		/**
		 *Returns Vector containing columns descriptions
		 *
		 *@return Vector containing columns
		 *@see CollectorV2.CollectorTable.Column
		 */
		public Vector getColumns() {
			CommonLog.entryExit(CLASS_NAME, "getColumns");
			// Returns the internal Vector itself. Anything a caller adds or removes changes this
			// table.
			return columns;
		}

		/**
		 *Returns name of table
		 *
		 *@return Table name string
		 */
		public String getTableName() {
			CommonLog.entryExit(CLASS_NAME, "getTableName");
			return tableName;
		}

		/**
	 	 *Column defines the structure of a column.
		 */
		static public class Column implements Serializable {
			/**
			 * Changing this value stops serialized Column objects from being read back.
			 */
			static final long serialVersionUID = 2;
			private static final String CLASS_NAME = "com.ibm.jac.CollectorV2.CollectorTable.Column";

			/**
			 *Column name
			 */
			private String name;
			/**
			 *Column type
			 */
			private int type;
			/**
			 *Column size
			 */
			private int size;
			/**
			 *Column constraints
			 */
			private String constraints;	// optional metadata describing column usage

			/**
			 *Column constructor with constraints
			 *
			 *@param name Column name
			 *@param type Column type (java.sql.Types constant)
			 *@param size Column length
			 *@param constraints Constraint string, may be null
			 */
			public Column(String name, int type, int size, String constraints) {
				CommonLog.entry(CLASS_NAME, "Column(String, int, int, String)");
				this.name = name;
				this.type = type;
				this.size = size;
				// Stored as given. It is null when the three-argument constructor or any create
				// method is used.
				this.constraints = constraints;
				CommonLog.exit(CLASS_NAME, "Column(String, int, int, String)");

			}

			/**
			 *Column constructor
			 *
			 *<P>Standard routines are provided to create common column types:
			 *<BR><U>Type</U>	<U>Generator</U>
			 *<BR>String		   	 Column.createStringColumn
			 *<BR>Integer		 Column.createIntegerColumn
			 *<BR>Date			   Column.createDateColumn
			 *<BR>Float			  Column.createFloatColumn
			 *<BR>Time/Date/Stamp Column.createTimeStampColumn
			 *<BR>
			 *<BR>For the creators the only additional parameter is the column name.
			 *<BR>String columns also require the columnSize to be specified.
			 *<BR>
			 *<BR>The types comes from the java.sql.Types object
			 *<BR>
			 *@param name Column name
			 *@param type Column type (Use data type constants from the java.sql.Types object)
			 *@param size Column length (always 0 unless creating a string)
			 *<P>NOTE: You probably shouldn't use this constructor. Use one of the special column constructors instead.
			 *@see java.sql.Types
			 */
			public Column(String name, int type, int size) {
				// Delegates with null constraints. The entry and exit of the four-argument
				// constructor are logged before this line.
				this(name, type, size, null);
				CommonLog.entryExit(CLASS_NAME, "Column(String, int, int)");
			}

			/**
			 *Create a string column entry
			 *
			 *@param name Column name
			 *@param size Column size
			 *@return Column object
			 */
			static public Column createStringColumn(String name, int size) {
				CommonLog.entryExit(CLASS_NAME, "createStringColumn");
				// VARCHAR is the only generated type that carries the caller's size. The other
				// create methods pass a size of 0.
				return new Column(name, java.sql.Types.VARCHAR, size);
			}

			/**
			 *Create an integer column entry
			 *
			 *@param name Column name
			 *@return Column object
			 */
			static public Column createIntegerColumn(String name) {
				CommonLog.entryExit(CLASS_NAME, "createIntegerColumn");
				return new Column(name, java.sql.Types.INTEGER, 0);
			}

			/**
			 *Create a date column entry
			 *
			 *@param name Column name
			 *@return Column object
			 */
			static public Column createDateColumn(String name) {
				CommonLog.entryExit(CLASS_NAME, "createDateColumn");
				return new Column(name, java.sql.Types.DATE, 0);
			}

			/**
			 *Create a float column entry
			 *
			 *@param name Column name
			 *@return Column object
			 */
			static public Column createFloatColumn(String name) {
				CommonLog.entryExit(CLASS_NAME, "createFloatColumn");
				return new Column(name, java.sql.Types.FLOAT, 0);
			}

			/**
			 *Create a timestamp column entry
			 *
			 *@param name Column name
			 *@return Column object
			 */
			static public Column createTimeStampColumn(String name) {
				CommonLog.entryExit(CLASS_NAME, "createTimeStampColumn");
				return new Column(name, java.sql.Types.TIMESTAMP, 0);
			}

			/**
			 *Returns the constraints
			 *
			 *@return Constraint string
			 */
			public String getConstraints() {
				CommonLog.entryExit(CLASS_NAME, "getConstraints");
				return constraints;
			}

			/**
			 *Returns the column name
			 *
			 *@return Column name string
			 */
			public String getName() {
				CommonLog.entryExit(CLASS_NAME, "getName");
				return name;
			}

			/**
			 *Returns the column size
			 *
			 *@return Column size
			 */
			public int getSize() {
				CommonLog.entryExit(CLASS_NAME, "getSize");
				return size;
			}

			/**
			 *Returns the column type
			 *<P>
			 *Note- This uses the SQL types defined in java.sql.Types
			 *
			 *@return Column type
			 *@see java.sql.Types
			 */
			public int getType() {
				CommonLog.entryExit(CLASS_NAME, "getType");
				return type;
			}
		}
	}

    /**
      * Define the different OS versions that we can process
    */
	public static final String OS_AIX 		      = "AIX";
	/**
	 * Case differs between constants: "LINUX" and "SUNOS" are upper case, while "NetWare" and
	 * "Windows" are mixed case. A case-sensitive comparison must match each value exactly.
	 */
	public static final String OS_HPUX 		      = "HP-UX";
	public static final String OS_LINUX 	      = "LINUX";
	public static final String OS_SOLARIS 	      = "SUNOS";
	public static final String OS_NETWARE	      = "NetWare";
	/**
	 * "Windows" is a prefix of every other Windows constant, so a startsWith test against it
	 * matches all of them.
	 */
	public static final String OS_WINDOWS 	      = "Windows";
	public static final String OS_WIN_NT 	      = "Windows NT";
	public static final String OS_WIN_2K 	      = "Windows 2000";
	public static final String OS_WIN_2003 	      = "Windows Server 2003";
	public static final String OS_WIN_2008 	      = "Windows Server 2008";
	public static final String OS_WIN_XP 	      = "Windows XP";
	public static final String OS_WIN_VISTA       = "Windows Vista";
	public static final String OS_WIN_UNKNOWN     = "Windows 2000 (unknown)";

	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\nCopyright IBM Corp. 2003, 2006.  "+
		"All Rights Reserved\n\nUS Government Users Restricted Rights - Use, "+
		"duplication or disclosure\nrestricted by GSA ADP Schedule Contract with "+
		"IBM Corp.\n";
}
