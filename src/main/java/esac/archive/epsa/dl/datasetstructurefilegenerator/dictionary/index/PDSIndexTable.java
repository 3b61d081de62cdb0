/*
 * Index label joined with its table data. It offers a cursor walk over cells (hasMoreRows,
 * hasMoreColumns, nextCell) next to column lookup and the separate source files of label and
 * table.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.index;

import java.util.Iterator;

/**
 * PDSIndexTable:  Contains the Index, Index Table and data
*/
   public interface PDSIndexTable extends PDSIndex {
       
    boolean hasMoreColumns();
    
    boolean hasMoreRows();
    
    void resetRowCount();
    
    Object nextCell();
    
    int getCurrentColumnNumber();
    
    int numberOfRows();
     
    String getCurrentColumnName();
    
    Iterator getColumn(int colIndex) throws Exception;
    
    int columnCount();
    
    String getTableSourceFile();
    
    String getLabelSourceFile();
    
    PDSTable getTable();
    
    
}
