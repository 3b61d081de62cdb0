/*
 * Parses a PDS label read through a LineNumberReader into a tree of nodes. getTree reads the top
 * level one statement at a time, and each OBJECT block is read recursively by getChild into a
 * child node attached with setObject. Each node keeps three parallel vectors (keyword, value, line
 * number) plus the OBJECT names in reading order, and that order's index is used as the child
 * index when searching. Keywords starting with ^ become pointers, which are gathered per node and
 * merged upward into the parent's pointer list. Callers then read keys through the search methods
 * or through the hasMoreKeys/getNext cursor.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.aux;

import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux.PdsTreeNode;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux.SimplePointer;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.keyword.DatasetKeyword;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.util.FileReaderUtils;
import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class <code>SimplePDSObjectTree</code> holds the keywords, values and objects read from a PDS label.
 * 
 * @deprecated - Use {@link esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux.PdsTreeNode}
 */
@Deprecated
public final class SimplePDSObjectTree extends PdsTreeNode{
	
	/**
	 * Shared by every instance and by the static parsing methods.
	 */
	private static Log log = LogFactory.getLog(SimplePDSObjectTree.class);
	
	/**
	 * Parallel to _keyValues and keyLineNumber: index i in all three describes the same statement,
	 * since addNewKey is the only place that appends to them.
	 */
	private Vector<String> _keywords = new Vector<String>();
	
    private Vector<Object> _keyValues = new Vector<Object>();
	
    /**
     * Holds the line number the reader reported once the statement was read, boxed so it can be
     * stored in a Vector.
     */
    private Vector<Integer> keyLineNumber = new Vector<Integer>();
    
    /**
     * Set only for direct children of the root, in getTree; deeper nodes and the root keep 0.
     */
    private int treeLineNumber = 0;
    
    /**
     * Holds one entry per OBJECT statement, appended just before the matching setObject call, so
     * searchChildObjectByKey uses an entry's position as the child index.
     */
    private Vector<String> objectKeys = new Vector<String>();    // For objects only
	
    // Vector of key/value pairs that match the Pointer specification (^KEY = Value)
    private Vector<SimplePointer> pointers = null;
	
    /**
     * Holds the file name for the root and the cleaned OBJECT value for a child.
     */
    private String _name;
    
    /**
     * Holds the cursor for hasMoreKeys/getNextKey; -1 means before the first key, so a get call
     * before hasMoreKeys would index -1 and throw.
     */
    private int _keyCount = -1;
    
    /**
     * Stored for callers only; no method here sets or reads it apart from the accessors, so it
     * stays -1 unless set.
     */
    private long sourceLastAccess = -1;
	
    /**
     * This value is the source data file label type. 
     */
    private int sourceLabelType = -1; 
    
    //////////////////////////////////////////////////////////////////////////////////////////////////
    
    private String _fileName;
    /**
     * Is private, so nodes are created only by getTree and getChild; the pointer list starts empty
     * so addPointers can append to it at once.
     */
    private SimplePDSObjectTree(String name) {
    	log.debug("Into SimplePDSObjectTree(" + name + ")");
    	_name = name;
    	pointers = new Vector<SimplePointer>();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    
    public String getName() {
    	return _name;
    }
	
    /**
	 * @return the pointers
	 */
	public Vector<SimplePointer> getAllPointers() {
		return pointers;
	}
	
    /**
     *  
     * @param file Filename 
     */
    public void setFileName(String file) {
        _fileName = file;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     *  
     * @return Filename 
     */
    public String getFilename() {
        return _fileName;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////
    
    public String getDirPath() {
        // Keeps everything up to and including the last separator; for "a/b/c.lbl" with '/' this
        // gives "a/b/", and with no separator lastIndexOf gives -1, so the result is an empty
        // string.
        return _fileName.substring(0,_fileName.lastIndexOf(File.separatorChar)+1);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    public static SimplePDSObjectTree getTree(LineNumberReader lineNumberReader, String fileName) throws Exception {

    	log.debug("Into SimplePDSObjectTree.getTree(" + fileName + ")");
    	
        // Names the root node after the file name; children are named after their OBJECT value.
        SimplePDSObjectTree simplePdsObjectTree = new SimplePDSObjectTree(fileName);
        simplePdsObjectTree.setFileName(fileName);

        boolean isNotEnd = true;
        SimplePDSObjectTree tmpTree = null;
        StringBuffer skey = new StringBuffer("");
        StringBuffer sval = new StringBuffer("");
        Object val = null;
        // Counts open GROUP statements only to report an unmatched END_GROUP; keys inside a group
        // are stored flat on the node like any other key.
        int groupOpened = 0;

        // Holds only the most recently opened top-level OBJECT name, used for the END_OBJECT check
        // and the FILE exclusion.
        String lastObject = null;

        while (isNotEnd) {

            // Passes the skey and sval buffers in for stripLine to fill, and reads them right
            // after; a false return ends the loop on the next check.
            isNotEnd = FileReaderUtils.stripLine(lineNumberReader, true, skey, sval, fileName);
            
            if(!isNotEnd) {
                continue;
            }

            // Trims spaces inside the key before any keyword comparison, so every later check sees
            // the trimmed form.
            String key = StringUtils.trimSpacesInsideKey(skey.toString());

            val = StringUtils.cleanCommentsAndQuotes(sval.toString(), fileName, lineNumberReader.getLineNumber());
            
            // An SFDU label on the first line is reported and skipped
            if(1 == lineNumberReader.getLineNumber()) {
            	boolean sfduFound = false;
	            for(int i = 0; i < DatasetKeyword.LABEL_FIRST_CHARS.length && !sfduFound; i++) {
	                if(key.startsWith(DatasetKeyword.LABEL_FIRST_CHARS[i])){
	                	sfduFound = true;
	                	break;
	                }
	            }
	            if(sfduFound) {
                	log.error("SFDU line found in file [" + fileName + "], ignoring line [" + lineNumberReader.getLineNumber() + "]");
                	continue;
	            }
            }

            // For an OBJECT statement, getChild consumes all lines up to its END_OBJECT before
            // control returns here, so the outer loop resumes after the block.
            if (key.toString().equals("OBJECT")) {

                simplePdsObjectTree.objectKeys.add(val.toString());
                // Read all the key/value pairs of the OBJECT and create an
                // object tree for them
                tmpTree = getChild(lineNumberReader, val.toString(), fileName);
                // After getChild returns, the reader sits on the closing END_OBJECT line (or at
                // end of input), so that line number is what gets stored.
                tmpTree.setTreeLineNumber(lineNumberReader.getLineNumber());
                lastObject = (String) val;
                val = simplePdsObjectTree.setObject(tmpTree);
                // Pointers of FILE objects are not added to this tree
                if(!lastObject.equals("FILE")) {
                	simplePdsObjectTree.addPointers(tmpTree.getAllPointers());
                }
            }
            else if (key.toString().equals("END_OBJECT")) {
                if (null != lastObject && lastObject.equals(val)) {
                    // properly closed object block.  Nothing needs be done.
                }
                else {
                    log.error("OBJECT and END_OBJECT odl object mismatch, for file [" + fileName + "], line [" + lineNumberReader.getLineNumber() + "]");
                }
            }
            else if(key.length() == 0){
                // Logs the error but keeps going, so the entry is still stored with an empty
                // keyword.
                log.error("ODL line with value, keyword is missing, file [" + fileName + "], line [" + lineNumberReader.getLineNumber() + "]");
            }
            else if(key.equals("GROUP")) {
            	groupOpened++;
            	continue;
            }
            else if (key.equals("END_GROUP")) {
            	groupOpened--;
            	if (groupOpened < 0) {
                    log.error("END_GROUP statement encountered with no corresponding GROUP statement, file [" + fileName + "], line [" + lineNumberReader.getLineNumber() + "]");
                }
            	continue;
            }
           
            // Receives every statement not skipped above: plain keys, OBJECT, END_OBJECT and empty
            // keys.
            simplePdsObjectTree.addNewKey(key, val, lineNumberReader.getLineNumber());
            // Turns on the extra debug output for one exact relative path only; other files are
            // parsed the same way without it.
            if (fileName.equals("CATALOG/RELEASE.CAT")) {	
            	log.debug("Adding key [" + key + "], val [" + val + "]");
            }
        }
        
        if (fileName.equals("CATALOG/RELEASE.CAT")) {
        	
        	log.debug("SimplePDSObjectTree.getTree() -> Returning tree [" + simplePdsObjectTree + "]");
            for (Object iterableElement : simplePdsObjectTree._keyValues) {
            	log.debug("SimplePDSObjectTree.getTree() -> keyvalues [" + iterableElement + "]");
            }
            for (String iterableElement : simplePdsObjectTree._keywords) {
            	log.debug("SimplePDSObjectTree.getTree() -> keyword [" + iterableElement + "]");
            }
            for (String iterableElement : simplePdsObjectTree.objectKeys) {
            	log.debug("SimplePDSObjectTree.getTree() -> keys [" + iterableElement + "]");
            }
        }

        // Sees a line number still at 0 after the loop only when the reader returned no line at
        // all.
        if(0 == lineNumberReader.getLineNumber()) {
        	log.warn("File is empty [" + fileName + "]");
        }
        
        // Appends the root's own ^ keys after the child pointers already merged during the loop,
        // so children's pointers come first.
        simplePdsObjectTree.addPointers(simplePdsObjectTree.buildPointersVector());
           
        try {
			// A failure to close is only logged, so a tree that parsed fully is still returned.
			lineNumberReader.close();
		}
		catch (IOException iex) {
			log.warn("IOException in SimplePDSObjectTree.getTree()", iex);
		}
		
		log.debug("End of SimplePDSObjectTree.getTree(" + fileName + ")");
        return simplePdsObjectTree;

    }

    /**
     * This method adds a new key and value in the tree
     * @param key
     * @param val
     * @param lineNumber
     */
    private void addNewKey(String key, Object val, int lineNumber) {
    	_keywords.add(key);
        // Stores the literal value NULL as "UNK", while the keyword and line number are recorded
        // unchanged.
        if (val.equals("NULL")) {
            _keyValues.add("UNK");
        }
        else {
            _keyValues.add(val);
        }
        keyLineNumber.add(new Integer(lineNumber));
    }

    ///////////////////////////////////////////////////////////////////////////

    private static SimplePDSObjectTree getChild(LineNumberReader in, String name, String fileName) throws Exception {
        // A child's name is the cleaned OBJECT value, while the root's name is the file name.
        SimplePDSObjectTree child = new SimplePDSObjectTree(name);
        // Gives children the same file name as the root, so getDirPath works from any node.
        child.setFileName(fileName);
        boolean isNotEnd = true;
        boolean isObjectEnd = false;
        int groupOpened = 0;

        StringBuffer key = new StringBuffer("");
        StringBuffer sval = new StringBuffer("");

        Object val = null;
        SimplePDSObjectTree subChild = null;

        while (!isObjectEnd) {
            isNotEnd = FileReaderUtils.stripLine(in, true, key, sval, fileName);
            if(!isNotEnd) {
                // Treats end of input before END_OBJECT as an error, but still ends this child and
                // returns what was read so far.
                log.error("END_OBJECT keyword empty, file [" + fileName + "], line [" + in.getLineNumber() + "]");
                isObjectEnd = true;
                continue;
            }

            val = StringUtils.cleanCommentsAndQuotes(sval.toString(), fileName, in.getLineNumber());

            if (key.toString().equals("END_OBJECT")) {
                isObjectEnd = true;  // end this child object
                // Counts a close as matched only when its value equals this child's own name;
                // either way the child ends and END_OBJECT is not stored as a key.
                if( (null != name) && name.equals(val) ) {
                    // properly closed object block.  Nothing needs be done.
                }
                else {
                	log.error("OBJECT and END_OBJECT odl object mismatch, for file [" + fileName + "], line [" + in.getLineNumber() + "]");
                }
                continue;
            }
            else if (key.toString().equals("OBJECT")) {
                child.objectKeys.add(val.toString());
                subChild = getChild(in, val.toString(), fileName);
                // Unlike getTree, merges pointers from every nested object, FILE objects included.
                child.addPointers(subChild.getAllPointers());
                // As in getTree, the "OBJECT" key is then stored with setObject's return value.
                val = child.setObject(subChild);
            }
            else if ((key.toString().equals("GROUP"))) {
            	groupOpened++;
                continue;
            }
            else if (key.toString().equals("END_GROUP")) {
            	groupOpened--;
            	if (groupOpened < 0) {
                    log.error("END_GROUP statement encountered with no corresponding GROUP statement, file [" + fileName + "], line [" + in.getLineNumber() + "]");
                }
            	continue;
            }

            child.addNewKey(key.toString(),val, in.getLineNumber());
        }

        // Adds the child's own ^ pointers after the nested ones, and the parent then merges the
        // whole list.
        child.addPointers(child.buildPointersVector());
        return child;
    }

    ///////////////////////////////////////////////////////////////////////////

    public boolean hasMoreKeys() {
        // Advances the cursor and reports whether it now points at a key; with 3 keys it returns
        // true for indexes 0, 1 and 2, then false with the cursor left at 2.
        if (_keyCount < _keywords.size()-1) {
            _keyCount++;
            return true;
        } 
        else {
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    public String getNextKey() {
        // Requires a prior true result from hasMoreKeys; getNextValue and getLineNumber read the
        // same index.
        return _keywords.get(_keyCount).toString();
    }

    ///////////////////////////////////////////////////////////////////////////

    public Object getNextValue() {
        return _keyValues.get(_keyCount);
    }

    ///////////////////////////////////////////////////////////////////////////

    public int getLineNumber() {
        return keyLineNumber.get(_keyCount).intValue();
    }

    ///////////////////////////////////////////////////////////////////////////

    public void resetCount(){
        // Rewinds the cursor so the next hasMoreKeys starts again at the first key.
        _keyCount = -1;
    }

    ///////////////////////////////////////////////////////////////////////////

    public Object searchValue(String key){
        // Returns the value of the first matching keyword only, or null when the keyword is
        // absent.
        int i = _keywords.indexOf(key);
        Object val = null;
        if (i >= 0) {
            val = _keyValues.get(i);
        }
        return val;
    }

    ///////////////////////////////////////////////////////////////////////////

    public Vector<Object> searchValues(String key){
    	
        // Returns null rather than an empty vector when the key is absent.
        Vector<Object> val = null;
        int i = _keywords.indexOf(key);
        int idx = -1;
        if(i >= 0) {
            val = new Vector<Object>();
            val.add(_keyValues.get(i));
            idx = i;
            // Scans on from each hit; for keywords [A, B, A] it finds 0, then indexOf(A, 1) gives
            // 2, then indexOf(A, 3) gives -1, so the values at 0 and 2 are returned.
            while ((idx = _keywords.indexOf(key,idx+1)) > 0) {
                val.add(_keyValues.get(idx));
            }
        }
        return val;
    }

    ///////////////////////////////////////////////////////////////////////////

    public SimplePDSObjectTree searchChildObjectByKey(String key) {

        // Picks the first object with this name; its position in objectKeys is taken as the child
        // index.
        int i = objectKeys.indexOf(key);

        if(-1 == i) {
            return null;
        } 
        else {
        	// Casts the node because all children here are created by getChild.
        	return (SimplePDSObjectTree)this.getChildAt(i);
        }

    }

    ///////////////////////////////////////////////////////////////////////////

    public Vector<SimplePDSObjectTree> searchAllChildObjectsByKey(String key) {

        Vector<SimplePDSObjectTree> val = null;
        int i = objectKeys.indexOf(key);
        int idx = -1;
        if(i >= 0) {
            val = new Vector<SimplePDSObjectTree>();
            val.add((SimplePDSObjectTree)this.getChildAt(i));
            idx = i;
            // Finds further objects of the same name the same way searchValues finds repeated
            // keywords; null is returned when there is none.
            while ((idx = objectKeys.indexOf(key,idx+1)) > 0) {
                val.add((SimplePDSObjectTree)this.getChildAt(idx));
            }
        }
        return val;
    }

    ///////////////////////////////////////////////////////////////////////////

    public String getReleaseString() {

        SimplePDSObjectTree child, parent;
        
        child = this;
        parent = null;
        
        // Walks up to the topmost node, so the release is always read from the root's keywords
        // whichever node is asked.
        while ( null != (parent = (SimplePDSObjectTree)child.getParent()) ) {
            child = parent;
        }

        parent  = child;

        String release = (String)parent.searchValue("RELEASE_ID");
        
        if (null == release) {
            // Defaults to "0001" when the root has no RELEASE_ID key.
            release = "0001";
        }
        
        return release;
    }

    ///////////////////////////////////////////////////////////////////////////

    public String getRevisionString() {

        SimplePDSObjectTree child, parent;
        
        child = this;
        parent = null;
        
        // Walks up to the root the same way as getReleaseString.
        while ( null != (parent = (SimplePDSObjectTree)child.getParent()) ) {
            child = parent;
        }

        parent  = child;

        String revision = (String)parent.searchValue("REVISION_ID");
        if (null == revision) {
            // Defaults to "0000" when the root has no REVISION_ID key.
            revision = "0000";
        }

        return revision;
    }

    ///////////////////////////////////////////////////////////////////////////

    public int searchLineNumber(String key) {
        // Reports the line of the first occurrence only, or -1 when the key is absent.
        int i = _keywords.indexOf(key);
        int line = -1;
        if(i >= 0) {
            line = keyLineNumber.get(i).intValue();
        }
        return line;
    }

    ///////////////////////////////////////////////////////////////////////////

    public Vector<SimplePointer> buildPointersVector() {
    	
    	log.debug("Into SimplePDSObjectTree.buildPointersVector()");
    	
        Vector<SimplePointer> pts = new Vector<SimplePointer>();

        for (int i = 0; i < _keywords.size(); i++) {
        	
            String key = _keywords.get(i).toString();
            
            // Makes a pointer only from keys that start with ^; its value is cast to String and
            // stored with the key's line number.
            if (key.startsWith("^")) {
            	log.debug("Creating Pointer [" + _keyValues.get(i) + "] for key [" + key + "]in line [" + keyLineNumber.get(i) + "]");
            	pts.add(new SimplePointer(key, (String)_keyValues.get(i), keyLineNumber.get(i)));
            }
        }
        
        return pts;
    }

    ///////////////////////////////////////////////////////////////////////////

	public int getTreeLineNumber() {
		return treeLineNumber;
	}

	public void setTreeLineNumber(int treeLineNumber) {
		this.treeLineNumber = treeLineNumber;
	}

	///////////////////////////////////////////////////////////////////////////

	private void addPointers(Vector<SimplePointer> pts) {
		// Appends to the list; earlier pointers are kept and duplicates are not removed.
		this.pointers.addAll(pts);
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	public long getSourceLastAccess() {
		return sourceLastAccess;
	}

	///////////////////////////////////////////////////////////////////////////
	
	public void setSourceLastAccess(long sourceLastAccess) {
		this.sourceLastAccess = sourceLastAccess;
	}
	
	///////////////////////////////////////////////////////////////////////////

	public int getSourceLabelType() {
		return sourceLabelType;
	}

	///////////////////////////////////////////////////////////////////////////
	
	public void setSourceLabelType(int sourceLabelType) {
		this.sourceLabelType = sourceLabelType;
	}
}
