/*
 * Access to parsed table data: a cursor walks the cells with hasMoreRows, hasMoreColumns and
 * nextCell, resetRowCount restarts it, and getColumn iterates over one column.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.index;

import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlIndexTag;

import java.util.Iterator;
import java.util.Vector;

/**
 * PDSTable:  Interface to collection of table data
**/
public interface PDSTable {

     boolean hasMoreColumns();
      
     boolean hasMoreRows();
      
     Vector getTable();
      
     void resetRowCount();
      
     Object nextCell();
      
     int getCurrentColumnNumber();
      
     int numberOfRows();
      
     Iterator getColumn(int colIndex) throws Exception;
    
     XmlIndexTag getIndexTag();

     int getNumberOfColumns();
      
     
}
