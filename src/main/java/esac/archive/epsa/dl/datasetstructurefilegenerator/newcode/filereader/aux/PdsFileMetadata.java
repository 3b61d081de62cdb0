package esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux;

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
 * One parsed label or nested OBJECT. Keywords, values and line numbers are parallel vectors, so
 * index i in each refers to the same label line. Child objects are kept as required objects of
 * PdsTreeNode, with their names in childObjectKeys in the same order.
 */
public class PdsFileMetadata extends PdsTreeNode {
    
    private static Log log = LogFactory.getLog(PdsFileMetadata.class);

    private long sourceLastAccess;
    private String filename;
    private String directoryPath;
    private String pdsMetadataName;
    private Vector<String> metadataKeywords;
    private Vector<Object> metadataValues;
    private Vector<String> childObjectKeys;
    private Vector<Integer> metadataKeywordLineNumber;
    private Vector<SimplePointer> pointers;
    private LineNumberReader lineNumberReader;
    private int keywordIteratorCounter;
    private int treeLineNumber;

    /**
     * Constructor for top level labels and for nested objects
     * @param inputFilename
     * @param inputMetadataName
     * @throws Exception
     */
    public PdsFileMetadata(final String inputFilename, final String inputMetadataName) throws Exception {
        
        this.metadataKeywords = new Vector<String>();
        this.metadataValues = new Vector<Object>();
        this.childObjectKeys = new Vector<String>();
        this.metadataKeywordLineNumber = new Vector<Integer>();
        // Starts at -1 so the first hasMoreKeys call moves to index 0.
        this.keywordIteratorCounter = -1;
        this.treeLineNumber = 0;
        // Stays -1 until setSourceLastAccess is called.
        this.sourceLastAccess = -1;
        this.filename = inputFilename;
        this.pdsMetadataName = inputMetadataName;
        File file = new File(this.filename);
        // An existing file gives its parent path without a trailing slash. Otherwise the text up
        // to and including the last "/" is kept: "CATALOG/RELEASE.CAT" gives "CATALOG/", and a
        // name with no slash gives an empty string.
        if (file.exists()) {
            this.directoryPath = file.getParent();
        } else {
            try {
                this.directoryPath = inputFilename.substring(0, inputFilename.lastIndexOf("/") + 1);
            } catch (Exception e) {
                this.directoryPath = null;
            }
        }
    }
    
    /**
     * Reads the whole label from the line reader, collecting keywords,
     * child objects and pointers.
     * @throws Exception
     */
    private void initialize() throws Exception
    {
        boolean isNotEndOfFileStream = true;
        PdsFileMetadata tmpMetadataFile = null;
        StringBuffer stringBufferMetadataKey = new StringBuffer("");
        StringBuffer stringBufferMetadataValue = new StringBuffer("");
        String metadataKey = null;
        Object metadataValue = null;
        String lastObject = null;
        // Open GROUP count. Groups add no tree level; their keywords are stored flat in the
        // current object.
        int groupOpened = 0;
        
        while (isNotEndOfFileStream)
        {
            // stripLine fills both buffers with the next keyword and value. It returns false at
            // end of stream, which ends the loop through the continue below.
            isNotEndOfFileStream = FileReaderUtils.stripLine(this.lineNumberReader, true, stringBufferMetadataKey, stringBufferMetadataValue, filename);
            if (!isNotEndOfFileStream) {
                continue;
            }
            // Keyword & values trimmed inside function
            // example: StringUtils.trimSpacesInsideKey("TARGET_TYPE  ") = "TARGET_TYPE"
            metadataKey = StringUtils.trimSpacesInsideKey(stringBufferMetadataKey.toString());

            // Value quotes and comments cleaned up
            // example: StringUtils.cleanCommentsAndQuotes("'TERRESTRIAL PLANET'", "META/DIRECTORY.LBL", 110) = "TERRESTRIAL PLANET"
            metadataValue = StringUtils.cleanCommentsAndQuotes(stringBufferMetadataValue.toString(), this.filename, this.lineNumberReader.getLineNumber());

            // first label line: Starts either with ODL label or SFDU label
            if (1 == this.lineNumberReader.getLineNumber())
            {
                // Only the first line is checked. If it starts with any LABEL_FIRST_CHARS entry,
                // it is logged and not stored.
                boolean sfduFound = false;
                for (int i = 0; i < DatasetKeyword.LABEL_FIRST_CHARS.length; i++)
                {
                    if (metadataKey.startsWith(DatasetKeyword.LABEL_FIRST_CHARS[i]))
                    {
                        sfduFound = true;
                        break;
                    }
                }
                if (sfduFound)
                {
                    log.warn("SFDU line found in file [" + this.filename + "], ignoring line ["
                            + this.lineNumberReader.getLineNumber() + "]");
                    continue;
                }
            }

            //////////////////////////////////////////////////////////////////////////////
            // READ REST OF LABEL: metadata key = value pair or label/object definition //
            //////////////////////////////////////////////////////////////////////////////
            
            // If metadata Key is of type object, we process the object and save
            // it as a child object in the PdsFileMetadata dataobject hierarchy.
            if (metadataKey.toString().equals("OBJECT")) {
                // The child name stored here and passed to getChild is the cleaned value.
                this.childObjectKeys.add(metadataValue.toString());
                // getChild consumes lines from the same reader up to the matching END_OBJECT, so
                // this loop resumes after the object.
                tmpMetadataFile = getChild(this.filename, metadataValue.toString());
                lastObject = (String) metadataValue;
                // The OBJECT keyword is stored below with the child's index among the required
                // objects as its value, an Integer rather than a String.
                metadataValue = setObject(tmpMetadataFile);
                // Pointers found inside a FILE object are not merged into this object's list.
                if (lastObject.equals("FILE")) {
                    // We discard the child file pointer of the subchild.
                    // The top level object will have the correct pointer value.
                } else {
                    this.addPointers(tmpMetadataFile.getAllPointers());
                }
            } 
            
            else if (metadataKey.toString().equals("END_OBJECT")) {
                // getChild normally consumes END_OBJECT, so one that reaches this level has no
                // open object; lastObject is the most recently opened one. The line is still
                // stored below, since this branch does not continue.
                if (null == lastObject || !lastObject.equals(metadataValue)) {
                    log.error("OBJECT and END_OBJECT odl object mismatch, for file [" + this.filename
                            + "], line [" + this.lineNumberReader.getLineNumber() + "]");
                }
            } 

            // Value without keyword
            else if (metadataKey.length() == 0) {
                // Logged, and still stored below with an empty keyword.
                log.error("ODL line with value, keyword is missing, file [" + this.filename
                        + "], line [" + this.lineNumberReader.getLineNumber() + "]");
            }  
            
            // GROUP statement: the line itself is not stored
            else if (metadataKey.equals("GROUP")) {
                groupOpened++;
                continue;
            } 

            // END_GROUP statement: the line itself is not stored
            else if (metadataKey.equals("END_GROUP")) {
                // The error is logged when the count drops below zero, for a stray END_GROUP.
                groupOpened--;
                if (groupOpened < 0) {
                    log.error("END_GROUP statement encountered with no corresponding GROUP statement, file ["
                            + this.filename + "], line [" + this.lineNumberReader.getLineNumber() + "]");
                }
                continue;
            }
            
            // Here we process the metadata keyword found in this line.
            this.addMetadata(metadataKey, metadataValue, this.lineNumberReader.getLineNumber());
            
        }

        if (this.filename.equals("CATALOG/RELEASE.CAT")) {
            this.printMetadataValues();
        }
        
        // A line number still at 0 after the loop means no line was read.
        if (0 == this.lineNumberReader.getLineNumber()) {
            log.warn("File is empty [" + this.filename + "]");
        }
        
        // This level's own pointers are appended after those merged from child objects during the
        // loop.
        this.addPointers(this.buildPointersVector());
        // Closes the reader passed to extractMetadata, which nested getChild calls have also been
        // reading.
        this.closeLineNumberReader();
    }
    
    
    /**
     * Reads a nested object up to its END_OBJECT line
     * @param inputFilename
     * @param inputMetadataName
     * @return the child object
     * @throws Exception
     */
    private PdsFileMetadata getChild(final String inputFilename, final String inputMetadataName) throws Exception
    {
        // The child gets the same file name but no reader of its own; all its lines come from this
        // object's reader.
        PdsFileMetadata child = new PdsFileMetadata(inputFilename, inputMetadataName);
        boolean isNotEnd = true;
        boolean isObjectEnd = false;
        int groupOpened = 0;
        StringBuffer key = new StringBuffer("");
        StringBuffer sval = new StringBuffer("");
        Object val = null;
        PdsFileMetadata subChild = null;
        
        // Loop until the end of the child object
        while (!isObjectEnd)
        {
            isNotEnd = FileReaderUtils
                    .stripLine(this.lineNumberReader, true, key, sval, this.filename);
            
            // End of stream reached before END_OBJECT
            if (!isNotEnd) {
                // The loop ends after this pass, but the rest of the pass still runs on the
                // buffers as stripLine left them.
                log.error("END_OBJECT keyword empty, file [" + this.filename + "], line ["
                        + this.lineNumberReader.getLineNumber() + "]");
                isObjectEnd = true;
            }
            
            val = StringUtils.cleanCommentsAndQuotes(sval.toString(), this.filename, this.lineNumberReader.getLineNumber());
            
            // END OBJECT
            if (key.toString().equals("END_OBJECT")) {
                isObjectEnd = true;
                // The cleaned name passed in is compared with the cleaned END_OBJECT value.
                if (null == inputMetadataName || !(inputMetadataName.equals(val))) {
                    log.error("OBJECT and END_OBJECT odl object mismatch, for file [" + this.filename
                            + "], line [" + this.lineNumberReader.getLineNumber() + "]");
                }
                continue;
            }
            // Deeper object
            else if (key.toString().equals("OBJECT"))
            {
                child.childObjectKeys.add(val.toString());
                // Nested objects recurse on the same reader. Unlike the top level, pointers of
                // FILE sub-objects are merged here too.
                subChild = this.getChild(inputFilename, val.toString());
                child.addPointers(subChild.getAllPointers());
                // As at top level, the OBJECT line is stored with the sub-object's index as its
                // value.
                val = child.setObject(subChild);
            } 
            // Group
            else if (key.toString().equals("GROUP"))
            {
                // Groups inside an object are flattened into the child object, as at top level.
                groupOpened++;
                continue;
            } 
            // END_GROUP
            else if (key.toString().equals("END_GROUP"))
            {
                groupOpened--;
                if (groupOpened < 0)
                {
                    log.error("END_GROUP statement encountered with no corresponding "
                            + "GROUP statement, file [" + this.filename + "], line ["
                            + this.lineNumberReader.getLineNumber() + "]");
                }
                continue;
            }
            
              // Here we process the metadata keyword found in this line.
            child.addMetadata(key.toString(), val, this.lineNumberReader.getLineNumber());
        }
        
        // this call is always needed because we are not sure if there are pointers in the chidren objects or not
        child.addPointers(child.buildPointersVector());
        
        return child;
    }
    
    
    /**
     * Add metadata keyword and value.
     * @param inputKeyword
     * @param inputValue
     * @param inputLineNumber
     */
    private void addMetadata(final String inputKeyword, final Object inputValue, final int inputLineNumber)
    {
        // All three vectors grow together so their indexes stay aligned.
        this.metadataKeywords.add(inputKeyword);
        // A literal NULL value is stored as "UNK". Other values, including Integer child indexes,
        // are stored as given.
        if (inputValue.equals("NULL"))
        {
            this.metadataValues.add("UNK");
        }
        else
        {
            this.metadataValues.add(inputValue);
        }
        this.metadataKeywordLineNumber.add(inputLineNumber);
    }
    
    // TODO to be eliminated, only for debug
    private void printMetadataValues()
    {
        log.debug("PrintMetadataValues() -> Returning tree [" + this + "]");
        for (String iterableElement : this.metadataKeywords)
        {
            log.debug("PrintMetadataValues() -> metadata key [" + iterableElement + "]");
        }
        for (Object iterableElement : this.metadataValues)
        {
            log.debug("PrintMetadataValues() -> metadata value [" + iterableElement + "]");
        }
        for (String iterableElement : this.childObjectKeys)
        {
            log.debug("PrintMetadataValues() -> metadata object key [" + iterableElement
                    + "]");
        }

    }
    
    private void closeLineNumberReader() throws IOException
    {
        // Close failures are logged, not rethrown.
        try
        {
            this.lineNumberReader.close();
        }
        catch (IOException iex)
        {
            log.warn("IOException in SimplePDSObjectTree.getTree()", iex);
        }
    }
    
    
    /**
     * Get the vector with the pointers of the PdsFileMetadata
     * @return
     */
    public final Vector<SimplePointer> getAllPointers() {
        // When pointers are held, the live vector is returned, so changes to it affect this
        // object. Otherwise a new empty vector is returned that is not kept.
        Vector<SimplePointer> vecPointers = null;
        if (null == this.pointers) {
            vecPointers = new Vector<SimplePointer>();
        }
        else {
            vecPointers = this.pointers;
        }
        return vecPointers;
    }

    /**
     * Build the vector with the pointers of the PdsFileMetadata
     * @return
     */
    public final Vector<SimplePointer> buildPointersVector() {
        Vector<SimplePointer> simplePointerVector = new Vector<SimplePointer>();
        for (int i=0; i < this.metadataKeywords.size(); i++) {
            String metadataKey = this.metadataKeywords.get(i);
            // look for file pointers
            if (metadataKey.startsWith("^"))
            {
                SimplePointer simplePointer = new SimplePointer(metadataKey,
                        (String) this.metadataValues.get(i),
                        this.metadataKeywordLineNumber.get(i).intValue());
                simplePointerVector.add(simplePointer);
            }
        }
     return simplePointerVector;
    }
    
    /**
     * Add pointers to PdsFileMetadata
     * @param inputPointers
     */
    private void addPointers(final Vector<SimplePointer> inputPointers)
    {
        // The first vector added is copied, so later additions leave the vector the caller
        // passed, such as a child's pointer list, as it was.
        if (null == this.pointers) {
            this.pointers = new Vector<SimplePointer>(inputPointers);
        }
        else {
            this.pointers.addAll(inputPointers);
        }
    }
    
    /**
     * Get path of file
     * @return
     */
    public final String getDirectoryPath()
    {
        return this.directoryPath;
    }
    
    /**
     * Read the LineNumberReader of an existing Pdsfile
     * @param inputLineNumberReader
     * @throws Exception 
     */
    public final void extractMetadata(final LineNumberReader inputLineNumberReader) throws Exception {
        this.lineNumberReader = inputLineNumberReader;
        // Parses the whole stream into this object and closes the reader.
        initialize();
    }
    
    /**
     * @param inputSourceLastAccess
     */
    public final void setSourceLastAccess(final long inputSourceLastAccess)
    {
        this.sourceLastAccess = inputSourceLastAccess;
    }
    
    public final long getSourceLastAccess()
    {
        return this.sourceLastAccess;
    }
    
    /**
     * Search a metadata key contained in this PdsFileMetadata
     * @param metadataKey
     * @return the value, or null if the key is not present
     */
    public final Object searchValue(final String metadataKey) {
        // Only the first occurrence of a repeated keyword is returned, and a NULL value reads back
        // as "UNK".
        int i = this.metadataKeywords.indexOf(metadataKey);
        Object outputValue = null; 
        if (i >= 0) {
            outputValue = this.metadataValues.get(i);
        }
        return outputValue;
    }
    
    public final String getReleaseString()
    {
        PdsFileMetadata child = this;
        PdsFileMetadata parent = null;
        // Walks up to the root, so RELEASE_ID is looked up in the top label whichever node is
        // asked. "0001" is returned when it is absent. Every ancestor must be a PdsFileMetadata or
        // the cast throws.
        while (null != (parent = (PdsFileMetadata) child.getParent()))
        {
            child = parent;
        }
        parent = child;
        
        String release = (String) parent.searchValue("RELEASE_ID");
        
        if (null == release) {
            release = "0001";
        }
        return release;
    }
    
    public final String getRevisionString()
    {
        PdsFileMetadata child = this;
        PdsFileMetadata parent = null;
        // Same root lookup as getReleaseString, defaulting to "0000" when REVISION_ID is absent.
        while (null != (parent = (PdsFileMetadata) child.getParent()))
        {
            child = parent;
        }
        parent = child;
        
        String revision = (String) parent.searchValue("REVISION_ID");
        
        if (null == revision) {
            revision = "0000";
        }
        return revision;
    }
    
    /**
     * Get the first child object of a PdsFileMetadata with the given key.
     * @param key
     * @return
     */
    public final PdsFileMetadata searchChildObjectByKey(final String key)
    {
        // The index from childObjectKeys is used as a child index. This relies on the children
        // list holding the objects in the order their keys were added.
        int i = this.childObjectKeys.indexOf(key);
        if (-1 == i) {
            return null;
        }
        else {
            return (PdsFileMetadata) this.getChildAt(i);
        }
    }
    
    /**
     * Get all child objects with the given key
     * @param inputMetadataKey
     */
    public final Vector<PdsFileMetadata> searchAllChildObjectsByKey(final String inputMetadataKey)
    {
        // Returns null, not an empty vector, when no child has the key.
        Vector<PdsFileMetadata> outputVector = null;
        int idx;
        int i = this.childObjectKeys.indexOf(inputMetadataKey);
        if (i >= 0) {
            outputVector = new Vector<PdsFileMetadata>();
            outputVector.add((PdsFileMetadata) this.getChildAt(i));
            idx = i;
            // Each search starts at idx + 1, which is at least 1, so any match is above 0. The > 0
            // test therefore ends the loop only when indexOf returns -1.
            while ((idx = this.childObjectKeys.indexOf(inputMetadataKey, idx + 1)) > 0) {
                outputVector.add((PdsFileMetadata) this.getChildAt(idx));
            }
        } 
        return outputVector;
    }

    public final String getFilename() {
        return filename;
    }

    public final void setFilename(final String inputFilename) {
        this.filename = inputFilename;
    }

    public final String getPdsMetadataName() {
        return pdsMetadataName;
    }
    
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PdsFileMetadata [childObjectKeys=");
        for (String childObjectKey : this.childObjectKeys) {
            builder.append(childObjectKey);
            builder.append(",");
        }
        builder.append(", directoryPath=");
        builder.append(this.directoryPath);
        builder.append(", filename=");
        builder.append(this.filename);
        builder.append(", metadataKeywordLineNumber=");
        builder.append(this.metadataKeywordLineNumber);
        builder.append(", metadataKeywords=");
        for (String metadataKeyword : this.metadataKeywords) {
            builder.append(metadataKeyword);
            builder.append(",");
        }
        builder.append(", metadataValues=");
        for (Object metadataValue : this.metadataValues) {
            builder.append(metadataValue);
            builder.append(",");
        }
        builder.append(", pdsMetadataName=");
        builder.append(this.pdsMetadataName);
        builder.append(", pointers=");
        if (null != this.pointers) {
            for (SimplePointer pointer : this.pointers) {
                builder.append(pointer);
                builder.append(",");
            }
        }
        builder.append(", sourceLastAccess=");
        builder.append(this.sourceLastAccess);
        builder.append("]");
        return builder.toString();
    }
    
    public final void resetCount() {
        this.keywordIteratorCounter = -1;
    }
    
    public final boolean hasMoreKeys()
    {
        // Advances the cursor as a side effect, so call it once before each getNextKey,
        // getNextValue or getLineNumber. With 3 keys it returns true three times (cursor 0, 1, 2),
        // then false until resetCount.
        if (this.keywordIteratorCounter < this.metadataKeywords.size() - 1)
        {
            this.keywordIteratorCounter++;
            return true;
        }
        else {
            return false;
        }
    }
    
    public final Object getNextValue() {
        // Valid only after hasMoreKeys has returned true; at the initial -1 the vector access
        // throws.
        return this.metadataValues.get(this.keywordIteratorCounter);
    }
    
    public final String getNextKey() {
        return this.metadataKeywords.get(this.keywordIteratorCounter).toString();
    }
    
    public final int getLineNumber() {
        return this.metadataKeywordLineNumber.get(this.keywordIteratorCounter).intValue();
    }

    /**
     * Only stored here; it is separate from the per-keyword line numbers.
     */
    public final void setTreeLineNumber(final int inputTreeLineNumber) {
        this.treeLineNumber = inputTreeLineNumber;
    }
    
    public final int getTreeLineNumber() {
        return this.treeLineNumber;
    }
    
}
