/*
 * Reads the column layout of an index label and exposes it for cutting fixed-position rows into
 * cells. When setObject receives the INDEX_TABLE or BROWSE_INDEX_TABLE object, each COLUMN's
 * START_BYTE, BYTES and NAME are stored keyed by start byte, and the names are copied in
 * start-byte order into the list used for name and index lookups. Subclasses then walk the columns
 * with hasMoreColumns and read nextStartByte, nextEndByte and nextColumnName for the current
 * column. releaseResources drops the maps, after which that walk can no longer run.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.index;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.DictionaryRepository;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.ODLType;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.odl.MetaObject;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.odl.ODLObject;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.odl.wODLFile;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlIndexTag;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * wPDSIndex: Wraps the index label object and the XML index tag that
 * descibes the index
*/
 public  class wPDSIndex 
                        extends 
                                  wODLFile 
                         implements 
                                   PDSIndex  {

    private static Log log = LogFactory.getLog(wPDSIndex.class);
    
    /**
     * Only sized from the COLUMNS keyword, so getNumberOfColumns reports that keyword's value, not
     * the number of COLUMN objects parsed.
     */
    private Vector columns = null;
    private XmlIndexTag index = null;
    private Vector columnNames = new Vector();
    /**
     * Walk state shared by hasMoreColumns and the next* accessors.
     */
    private Iterator startBytes = null;
    private Integer currentStart = null;
    
    private HashMap byteMap = new HashMap();
    
    /**
     * The TreeMap keeps start bytes ascending, so columns come out in row order. A repeated start
     * byte replaces the earlier column.
     */
    private TreeMap columnMap = new TreeMap();
    
    protected String file = null;
    
    public wPDSIndex(DictionaryRepository dictionary) throws Exception {
        super(ODLType.INDEX, dictionary);
        this.columns = new Vector();
    }

    public wPDSIndex(XmlIndexTag index, DictionaryRepository dictionary) throws Exception {
        super(ODLType.INDEX, dictionary); 
        super.setObjectName(index.getDictionaryName());
        this.columns = new Vector();
        this.index = index;
    }
    
    public wPDSIndex(XmlIndexTag index, Vector pointers, MetaObject definition, DictionaryRepository dictionary) throws Exception {
        super(ODLType.INDEX, dictionary); 
        super.initialize(index.getDictionaryName(), pointers, definition);
        this.columns = new Vector();
    }
    
    public final XmlIndexTag getIndex() {
        return index;
    }

    /**
     * Returns -1 when the name is absent. Positions follow start-byte order, which matches the
     * cell order of rows built by subclasses.
     */
    public final int getColumnIndex(String name) throws Exception {
        int idx = columnNames.indexOf(name);
        return idx;
    }
   
    /**
     * An out-of-range index is only logged; Vector.get then still throws.
     */
    public final String getColumnName(int index) throws Exception {
        if (index < 0 || index+1 > columnNames.size()) {
            log.error("Unknown column in index file [" + index + "] [" + columnNames.size() + "]");
        }
        return (String)columnNames.get(index);
    }

    public final int getNumberOfColumns() {
        return columns.size();
    }
 
    public final void setIndex(XmlIndexTag index) {
        this.index = index;
    }

    public final void setSourceFile(String file) {
        setODLSourceFile(file);
    }
    
    public final int setObject(String subName, Object obj) {
        ODLObject cat = null;
        ODLObject col = null;

        // A missing keyword or a value of the wrong type is caught below and logged, and the
        // object is still passed on to super.setObject.
        try {
            if (subName.equals("INDEX_TABLE") || subName.equals("BROWSE_INDEX_TABLE")) {
                cat = (ODLObject)obj;
                columns.setSize(((Integer)cat.getKeywordValue("COLUMNS").firstElement()).intValue());
                Enumeration cols = cat.children();
                while (cols.hasMoreElements()) {
                    col = (ODLObject)cols.nextElement();
                    String name = col.getName();
                    if (name.equals("COLUMN")) {
                        int start = ((Integer)col.getKeywordValue("START_BYTE").firstElement()).intValue();
                        int bytes = ((Integer)col.getKeywordValue("BYTES").firstElement()).intValue();
                        columnMap.put(new Integer(start), 
                                      new String(col.getKeywordValue("NAME").firstElement().toString()
                                                 ));
                        byteMap.put(new Integer(start), new Integer(bytes));
                    }
                }
                // Rebuilt from the whole map, so the list always follows columnMap order.
                columnNames.removeAllElements();
                columnNames.addAll(columnMap.values());
            }
        } catch (Exception ex) {
            log.error("Index label build error", ex);
        }
        return super.setObject(subName, obj);
    }

    public void releaseResources() {
       columnMap = null;
       byteMap = null;
       startBytes = null;
       currentStart = null;
    }
    
    /**
     * Each true return moves currentStart forward. After the last column the iterator is cleared,
     * so the next call starts over at the first column.
     */
    protected  boolean hasMoreColumns() {
        if (startBytes == null) startBytes = columnMap.keySet().iterator();
        if (startBytes.hasNext()) {
            currentStart = (Integer)startBytes.next();
            return true;
        } else {
            startBytes = null;
            return false;
        }
    }
    
    protected final int nextStartByte() {
        return currentStart.intValue();
    }
    
    /**
     * Gives the exclusive end in 1-based bytes: START_BYTE 1 with BYTES 10 gives 11.
     */
    protected final int nextEndByte() {
        Integer end = (Integer)byteMap.get(currentStart);
        return currentStart.intValue() + end.intValue();
    }
    
    protected final String nextColumnName() {
        return (String)columnMap.get(currentStart);
    }
      
    public String toString() {
        return  super.toString() +  "\n wPDSIndex";
    }
 
    
}
