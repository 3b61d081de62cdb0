/*
 * Pairs an index label with the table that holds its rows. Cursor, column and row-count calls go
 * to the wPDSTable, while buildTable and buildRows cut a raw row text using the label column
 * layout inherited from wPDSIndex. Each cell is cut by start and end byte, and the gap between
 * neighbouring columns is checked to be a comma. When filtering is on, the RELEASE_ID and
 * REVISION_ID cells must equal the given IDs before buildTable stores the row. The layout must be
 * loaded through setObject before rows are built, and releaseResources ends both.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.index;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.DictionaryRepository;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.odl.MetaObject;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.util.StringUtils;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlIndexTag;

import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * wPDSIndexTable:  Index label together with the index table data
*/
public class wPDSIndexTable 
	    extends 
	              wPDSIndex 
         implements 
                   PDSIndexTable  {
    
    private static Log log = LogFactory.getLog(wPDSIndexTable.class);
    
    private wPDSTable table = null;
    /**
     * True by default, so rows from other releases or revisions are skipped unless
     * filterRelease(false) is called.
     */
    private boolean filterRelease = true;
    
    public wPDSIndexTable(XmlIndexTag index, Vector pointers, MetaObject definition, DictionaryRepository dictionary) throws Exception {
        super(index, pointers, definition, dictionary);
        this.table = new wPDSTable(index);
        
    }

    public wPDSIndexTable(XmlIndexTag index, DictionaryRepository dictionary) throws Exception {
        super(index, dictionary);
        this.table = new wPDSTable(index);
    }
    
    
    public final String getTableSourceFile() {
        return table.getODLSourceFile();
    }

    public final String getLabelSourceFile() {
        return this.getODLSourceFile();
    }

    public final void setTableSourceFile(String file) {
        table.setODLSourceFile(file);
    }
    
    public final PDSTable getTable() {
        return table;
    }
 // ------------------------------ Delegation --------------------------------    
    
    public final String getCurrentColumnName() {
        // Maps the table cursor's column number to a label column name. A failed lookup is logged
        // and null is returned.
        String name = null;
        try {
            name = super.getColumnName(table.getCurrentColumnNumber());
        } catch (Exception ex) {
            log.warn("Exception in wPDSIndexTable.getCurrentColumnName()", ex);
        }
        return name;
    }
    
    public final Iterator getColumn(int colIndex) throws Exception {
         return table.getColumn(colIndex);
    }
    
    public final int numberOfRows() {
        return table.numberOfRows();
    }

    public final int columnCount() {
        return table.getNumberOfColumns();
    }
    
    public final int getCurrentColumnNumber() {
        return table.getCurrentColumnNumber();
    }
    
    public final Object nextCell() {
        return table.nextCell();
    }
    
    public final void resetRowCount() {
        table.resetRowCount();
    }
    
    /**
     * This public override walks the table's cursor. buildTable instead calls super.hasMoreColumns
     * to walk the label layout.
     */
    public final boolean hasMoreColumns() {
        return table.hasMoreColumns();
    }
    
    public final boolean hasMoreRows() {
        return table.hasMoreRows();
    }

// ---------------------------------------------------------------------------    
    
    /**
     * Splits an index row into cells and checks its delimiters and release;
     * the row is not stored.
     * 
     * @param entireRow
     * @param releaseID
     * @param revisionID
     * @throws Exception 
     */
    public final void buildRows(String entireRow, String releaseID, String revisionID) throws Exception {
        // Does the same cell cutting, delimiter checks and release comparison as buildTable,
        // without adding anything to the table.
        Vector row = new Vector();
        int start = 0;
        int end = 0;
        String cell = null;
        int prevEnd = 0;
        boolean isRelease = true;
        boolean isRevision = true;
        
        //-- for each cloumn defined in the label
        while (super.hasMoreColumns()) { //--- cloumns
            start = super.nextStartByte();
            end = super.nextEndByte();
            cell = entireRow.substring(start - 1, end - 1).trim();
            row.add(cell);
            if (prevEnd > 0) {
                if (prevEnd > start -1) {
                    log.error("Start byte incorrectly defined in index label file");                  
                } else {
                    String delim = entireRow.substring(prevEnd, start-1);
                    if (!",".equals(StringUtils.cleanCommentsAndQuotes(delim,
                                                                            "table", 0))) {
                        log.error("Index table cells should be comma delimited");
                    }
                }
            }
            prevEnd = (end - 1);

        } //--- cloumns
        // Filter release and revision ID, we need to know if we should 
        // copy the row or not
        if (filterRelease) {
            int idx = this.getColumnIndex("RELEASE_ID");
             if (idx < 0) {
                 if (!releaseID.equals("0001") || !revisionID.equals("0000")) {
                     log.error("Index column RELEASE_ID is missing, assuming release 0001");
                 }
                 isRelease = true;
             } else {
                 String release = (String)row.get(idx);
                 if (!release.equals(releaseID)) {
                     isRelease = false;
                 }
             }
            
            idx = this.getColumnIndex("REVISION_ID");
             if (idx < 0) {
                 if (!releaseID.equals("0001") || !revisionID.equals("0000")) {
                     log.error("Index column REVISION_ID is missing, assuming revision 0000");
                 }
                 isRevision = true;
             } else {
                 String revision = (String)row.get(idx);
                 if (!revision.equals(revisionID)) {
                     isRevision = false;
                 }
             }
        }    
        

    }


    /**
     * Keeps matching rows in memory by default.
     */
    public final void buildTable(String entireRow, String releaseID, String revisionID) throws Exception {
       buildTable(entireRow, releaseID, revisionID, true);
    }
    
    /**
     * Splits an index row into cells and adds it to the table when it
     * matches the release and revision.
     * 
     * @param entireRow
     * @param releaseID
     * @param revisionID
     * @param storeInMemory
     * @throws Exception 
     */
    public final void buildTable(String entireRow, String releaseID, String revisionID, boolean storeInMemory) throws Exception {
        // Cells are added in ascending start-byte order, the same order as the label's column
        // names, so positions from getColumnIndex index into this row.
        Vector row = new Vector();
        int start = 0;
        int end = 0;
        String cell = null;
        int prevEnd = 0;
        boolean isRelease = true;
        boolean isRevision = true;
        
        //-- for each cloumn defined in the label
        while (super.hasMoreColumns()) { //--- cloumns
            start = super.nextStartByte();
            end = super.nextEndByte();
            // START_BYTE is 1-based: a column at byte 1 with 10 bytes gives end 11 and
            // substring(0, 10), the first ten characters. A row shorter than end - 1 throws
            // StringIndexOutOfBoundsException.
            cell = entireRow.substring(start - 1, end - 1).trim();
            row.add(cell);
            // prevEnd is 0 only for the first column, so the delimiter check starts at the second
            // column.
            if (prevEnd > 0) {
                // Overlap case: if the previous column ended at index 10 and the next one starts
                // at byte 10 (index 9), this is logged.
                if (prevEnd > start -1) {
                    log.error("Start byte incorrectly defined in index label file");                  
                } else {
                    // Continuing the example, a next column at byte 12 leaves substring(10, 11),
                    // the single character between the cells, which must come out as "," after
                    // StringUtils.cleanCommentsAndQuotes.
                    String delim = entireRow.substring(prevEnd, start-1);
                    if (!",".equals(StringUtils.cleanCommentsAndQuotes(delim,
                                                                            "table", 0))) {
                        log.error("Index table cells should be comma delimited");
                    }
                }
            }
            // Stored as a 0-based exclusive end, which equals the index where the gap to the next
            // column begins.
            prevEnd = (end - 1);

        } //--- cloumns
        // Filter release and revision ID, we need to know if we should 
        // copy the row or not
        if (filterRelease) {
            int idx = this.getColumnIndex("RELEASE_ID");
             // A label without RELEASE_ID accepts every row. The error is logged only when the
             // requested IDs differ from the default "0001" and "0000".
             if (idx < 0) {
                 if (!releaseID.equals("0001") || !revisionID.equals("0000")) {
                     log.error("Index column RELEASE_ID is missing, assuming release 0001");
                 }
                 isRelease = true;
             } else {
                 // The cell is compared after trim, so it must match releaseID exactly, leading
                 // zeros included: "0001", not "1".
                 String release = (String)row.get(idx);
                 if (!release.equals(releaseID)) {
                     isRelease = false;
                 }
             }
            
            idx = this.getColumnIndex("REVISION_ID");
             if (idx < 0) {
                 if (!releaseID.equals("0001") || !revisionID.equals("0000")) {
                     log.error("Index column REVISION_ID is missing, assuming revision 0000");
                 }
                 isRevision = true;
             } else {
                 String revision = (String)row.get(idx);
                 if (!revision.equals(revisionID)) {
                     isRevision = false;
                 }
             }
        }    
        

        // With filterRelease false, both flags stay true and every row is kept. With storeInMemory
        // false, even matching rows are dropped.
        if (isRelease && isRevision) {
            if (storeInMemory) {
                table.addRow(row);
            }    
        }
    }

    /**
     * This also clears the label maps, so buildTable cannot be called afterwards.
     */
    public final void releaseResources() {
        super.releaseResources();
        table.releaseResources();
    }

    // Filter release and revision ID
    public final void filterRelease(boolean flag) {
        this.filterRelease = flag;
    }
    
}
