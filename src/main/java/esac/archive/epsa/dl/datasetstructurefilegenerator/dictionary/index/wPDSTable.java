/*
 * Holds a parsed index table as a list of rows, each a Vector of cells, plus a per-column byte
 * layout (start byte and length) for fixed-width records. Rows arrive through addRow and the
 * layout through setColumnBytes. Readers then walk the cells with a shared cursor: hasMoreRows
 * selects the next row, and hasMoreColumns and nextCell step through that row's cells. The cursor
 * fields _rowCount, _colCount and _currentRow are shared by these methods, so one walk runs at a
 * time, and resetRowCount restarts it. getColumn and getTable read rows directly without moving
 * the cursor.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.index;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.ODLType;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.wODLMetaObject;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlIndexTag;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class wPDSTable extends wODLMetaObject implements PDSTable {

	private static Log log = LogFactory.getLog( wPDSTable.class );
	
	private Vector<Vector<?>> _table;
	private Vector<?> _currentRow;
	
	/**
	 * Indexed by column number and kept parallel to columnByteLength.
	 */
	private Vector<Integer> columnStartByte;
	/**
	 * Despite its name, it maps a start byte to its column index; getColumnIndex builds it on
	 * first use.
	 */
	private HashMap<Integer, Integer> columnIndex2StartByteMap;
	private Vector<Integer> columnByteLength;
	
	/**
	 * Counts the rows already handed out by hasMoreRows, so during a walk it is one past the index
	 * of _currentRow.
	 */
	private int _rowCount = 0;
	private int _colCount = 0;
	private XmlIndexTag _indexTab;
	private boolean _bIsTableInitialised = false;
	
	protected wPDSTable(XmlIndexTag name )
	{
		super(ODLType.TABLE); 
		super.setObjectName( name.getDictionaryName() );
		super.setLineNumber(0);
		_table = new Vector<Vector<?>>();
		_indexTab = name;
		columnStartByte = new Vector<Integer>();
		columnByteLength = new Vector<Integer>();
	}
	
	protected void addRow( Vector<?> row ) throws Exception
	{
		int colNum = row.size();
		
		// Width is checked against the previous row; a mismatch is only logged and the row is
		// still stored.
		if( !_table.isEmpty() ) colNum = _table.lastElement().size();
		if( row.size() != colNum ) log.error( "Index table cells should be comma delimited" );
	    _bIsTableInitialised = true;
		_table.add( row );
		// Before any walk, the first added row becomes current, so getNumberOfColumns reports the
		// width early.
		if( null == _currentRow ) { _currentRow = _table.get(_rowCount); }
	}

	public void setColumnBytes(int colIndex, int startByte, int byteLength) throws Exception 
	{
		try {
		  // While the table has no rows, the layout is appended in call order; once rows exist,
		  // the column must already exist, and the new values are compared with the stored ones
		  // and then replace them.
		  if( !_table.isEmpty() )
		  {
			 // An unknown colIndex makes Vector.get throw ArrayIndexOutOfBoundsException, which is
			 // caught below and logged.
			 int prevVal = columnStartByte.get(colIndex);
			 if( startByte != prevVal ) log.error( "Index table cells should be comma delimited" );
			 prevVal = columnByteLength.get(colIndex);
			 if( byteLength != prevVal ) log.error( "Index table cell length incorrect" );
			 columnStartByte.set(colIndex, new Integer( startByte ) );
		     columnByteLength.set(colIndex, new Integer( byteLength ) );
		  }
		  else
		  {
		     columnStartByte.add( new Integer( startByte ) );
		     columnByteLength.add( new Integer( byteLength ) );
		  }
		} catch (ArrayIndexOutOfBoundsException aex )
		{ log.error( "Index table column unknown" ); }
	}

	public int getCurrentColumnNumber() { return _colCount; }

	public int getColumnStartByte(int colIndex) throws Exception 
	{
		// The width check uses the current row and only logs; the lookup below still runs.
		if( colIndex >= _currentRow.size() )
		{ log.error( "Index table column unknown [" + colIndex + "] [" + _colCount + "]" ); }
	    
		return columnStartByte.get(colIndex);
	}

	public int getColumnByteLength(int colIndex) throws Exception 
	{ 
		if( colIndex >= _currentRow.size() )
		{ log.error( "Index table column unknown [" + colIndex + "] [" + _colCount + "]" ); }
	    
		return columnByteLength.get(colIndex);
	}

	public int getColumnIndex(int startByte)
	{

		int i = 0;
		
		// Built once from columnStartByte: starts 1, 10 and 25 map to columns 0, 1 and 2, so
		// getColumnIndex(10) returns 1. Later layout changes are not reflected.
		if( null == columnIndex2StartByteMap )
		{
			columnIndex2StartByteMap = new HashMap<Integer, Integer>();
			for( i = 0; i < columnStartByte.size(); i++ )
			{ columnIndex2StartByteMap.put( columnStartByte.get( i ), new Integer(i) ); }
		}
		
		i = columnIndex2StartByteMap.get( new Integer( startByte ) );
		return i;
	}

	public Vector<Vector<?>> getTable() { return _table; }

	public boolean hasMoreColumns() 
	{	
		if( !_bIsTableInitialised ) { return false; }
		// Resetting _colCount when the row is exhausted lets the next row's cells start at column
		// 0.
		if( _colCount < _currentRow.size() ) { return true; }
		else
		{ _colCount = 0; return false; }
	}

	public boolean hasMoreRows() 
	{
		if( _rowCount < _table.size() ) 
		{ 
			// The row at _rowCount becomes current, then the counter moves past it.
			_currentRow = _table.get( _rowCount );
			_rowCount++;
			return true; 
		}
		else
		{ return false; }
	}

	/**
	 * Returns the cell at the column cursor and advances it; callers check hasMoreColumns first.
	 */
	public Object nextCell() { return _currentRow.get( _colCount++ ); }

	public void resetRowCount()
	{
		_rowCount = 0;
		// An empty table keeps no current row.
		_currentRow = _table.isEmpty() ? null : _table.get(_rowCount);
	}
	public int numberOfRows() { return _table.size(); }

	public Iterator<?> getColumn(int idx) throws Exception { 
		
		Vector<?> row = null;
		Vector col = new Vector(numberOfRows());
		
		// The range is judged by the current row's width and is only logged.
		if( idx < 0 || idx + 1 > getNumberOfColumns() )
		{ log.error( "Index table column unknown [" + idx + "] [" + getNumberOfColumns() + "]" ); }
		
		for( int i = 0; i < numberOfRows(); i++ )
		{ 
			row = _table.get( i ); 
			col.add( row.get( idx ) );
		}
		
		return col.iterator(); 
	}
	
	public XmlIndexTag getIndexTag() { return _indexTab; }

	public int getNumberOfColumns() { 
		if( null == _currentRow ) { return 0; }
		return _currentRow.size(); 
	}

	protected void releaseResources() 
	{
		// Clears the byte layout; setColumnBytes and the byte-position getters read these fields,
		// so they are not to be called afterwards.
		columnIndex2StartByteMap = null;
		columnByteLength = null;
		columnStartByte = null;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append( "wPDSTable [_bIsTableInitialised=" );
		builder.append( _bIsTableInitialised );
		builder.append( ", _colCount=" );
		builder.append( _colCount );
		builder.append( ", _currentRow=" );
		builder.append( _currentRow );
		builder.append( ", _indexTab=" );
		builder.append( _indexTab );
		builder.append( ", _rowCount=" );
		builder.append( _rowCount );
		builder.append( ", _table=" );
		builder.append( _table );
		builder.append( ", columnByteLength=" );
		builder.append( columnByteLength );
		builder.append( ", columnIndex2StartByteMap=" );
		builder.append( columnIndex2StartByteMap );
		builder.append( ", columnStartByte=" );
		builder.append( columnStartByte );
		builder.append( "]" );
		return builder.toString();
	}
}
