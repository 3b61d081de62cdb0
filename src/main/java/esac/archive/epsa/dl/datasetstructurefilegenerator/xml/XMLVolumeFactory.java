/*
 * Builds a JDOM description of a data set volume from directory scan maps, and merges a partial
 * rescan into a full volume document. createNewDirElement turns one top-level directory map into a
 * directory element: checkDirectoryName picks its tag, createArrayElement flattens nested
 * directory maps, and createFileElement types each file. datasetReader supplies the release and
 * revision that stamp new elements and that, in mergeChanges, decide which partial entries replace
 * entries of the full document. The root document must be set before createRootElement or
 * createNewDirElement runs, and dirMap and otherDirMap must be non-null before checkDirectoryName
 * runs, since nothing here creates them.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.xml;

import esac.archive.epsa.dl.datasetstructurefilegenerator.DatasetStructureFileGenerator;
import esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.DataReader;
import esac.archive.epsa.dl.datasetstructurefilegenerator.filereader.DataSetReader;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.tag.XmlTagText;
import esac.archive.epsa.dl.datasetstructurefilegenerator.xml.util.ScanUtilities;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Subclasses share the scan state below through protected fields; datasetReader must be set before
 * any element is built, because newElement, replaceElement and mergeChanges call it without a null
 * check.
 */
public abstract class XMLVolumeFactory {
	  /**
	   * Logger
	   */
	  private static Log log = LogFactory.getLog(XMLVolumeFactory.class);
	  
	  /**
	   * Source of the current release and revision strings, the new-release and new-revision
	   * switches, and the compareRelease/compareRevision checks used while merging.
	   */
	  protected DataSetReader datasetReader;
	  
	  protected String missionName = "";
	  protected String dataSetID = "";
	  protected String instrumentID = "";
	  
	  /**
	   * Document whose root element createRootElement installs and whose directory children
	   * createNewDirElement looks up before deciding whether to replace them.
	   */
	  private Document xmlVolumeFactoryRootDocument;
	  
	  /**
	   * Read only by createFileElement when retyping product labels; nothing in this class assigns
	   * it, so it keeps -1 unless it is set elsewhere.
	   */
	  protected int dataFileType = -1;
	  /**
	   * This flag, dataExist and indexExist are set true by checkDirectoryName when the built-in
	   * DATA, CATALOG or INDEX name is matched, and are never reset here.
	   */
	  protected boolean catalogExist = false;
	  protected boolean dataExist = false;
	  protected boolean indexExist = false;
	  protected boolean voldescExist = false;
	  
	  /**
	   * When true, createArrayElement stops logging empty subdirectories as errors, since a
	   * partial scan may legitimately leave them empty.
	   */
	  protected boolean partialScan = false;

	  /**
	   * Static, so every instance shares it: whichever QUICKLOOK or BROWSE directory was checked
	   * last decides the value getBrowseFlag reports.
	   */
	  protected static int flagBrowse = 0;
	  
      /**
       * Used as a set of directory tags: checkDirectoryName puts each tag it returns (except the
       * DATA, CATALOG and INDEX early returns) with a null value.
       */
      protected HashMap otherDirMap;
      
      /**
       * These two values are the only ones setBrowseFlag receives in this class, from QUICKLOOK
       * and BROWSE respectively.
       */
      public final static int iQUICKDIR=1;
      public final static int iBROWSEDIR=2;

 	  
	  /**
	   * Consulted before the built-in names, so an entry here overrides them; a name resolved
	   * through this map never sets the exist flags.
	   */
	  protected HashMap<String, String> dirMap; //key=dirname->value=tag
		 
	  /**
	   * Only stored and returned by the accessors at the end of the class.
	   */
	  private HashMap<Object, String> directoryFilesMap; //fichero->tipo
	  

	  /**
	   * Catalog, data and index directory elements never get release and revision attributes, even
	   * when setRelease is true; every other tag gets both from datasetReader.
	   */
	  private Element newElement(String tag, boolean setRelease){
		    
		    Element elm = new Element(tag);
		    if (setRelease &&
		        !tag.equals(XmlTagText.CATALOG_DIR.tagName()) &&
		        !tag.equals(XmlTagText.DATA_DIR.tagName()) &&
		        !tag.equals(XmlTagText.INDEX_DIR.tagName())){
		    	
		      elm.setAttribute(XmlTagText.RELEASE_ATTRIBUTE.tagName(),
		                       datasetReader.getRelease());
		      elm.setAttribute(XmlTagText.REVISION_ATTRIBUTE.tagName(),
		                       datasetReader.getRevision());
		    }
		    return elm;
	  }
	  
	  /**
	   * Decides whether createNewDirElement builds a fresh directory element (true) or keeps
	   * appending to the existing one (false); a missing element always counts as replaceable.
	   */
	  private boolean replaceElement(Element elm){
		    if (null == elm)
		      return true;
		    String rel = elm.getAttributeValue(XmlTagText.RELEASE_ATTRIBUTE.tagName());
		    String rev = elm.getAttributeValue(XmlTagText.REVISION_ATTRIBUTE.tagName());
		    // Example: with a new release flagged and reader release "3", an element with release
		    // "3" is replaced whatever its revision; with only a new revision flagged, both
		    // release and revision must match.
		    if (datasetReader.getNewRelease() && rel.equals(datasetReader.getRelease())){ // A new release will replace
		                                                             // all the revisions of 
		                                                             // the same release
		      return true;
		    }else if ((datasetReader.getNewRevision()) &&
		              (rev.equals(datasetReader.getRevision())) &&
		              (rel.equals(datasetReader.getRelease()))){ // A new revision will replace the current
		                                                        // release and revision 

		      return true;
		    }
		    // Neither switch applies, so the existing element is reused and the newly scanned
		    // files are added to it.
		    return false;
	  }
	  
	  
	  /**
	   * The map holds the directory name under "PATH" plus one entry per content: file name to
	   * type string, or a nested directory map to "DIRECTORY".
	   */
	  protected final Element createNewDirElement(HashMap map) throws Exception {

		    // Removing "PATH" mutates the caller's map but keeps it out of the loop below, where
		    // every remaining entry is treated as content.
		    String dirName = map.remove("PATH").toString();
		    Element xmlelement = null;
		    String tagName = null;
		    tagName = checkDirectoryName(dirName);

		    if (null != tagName){
		      
		      // getChild returns the first root child with this tag, so only one directory element
		      // per tag is considered for reuse.
		      xmlelement = getXmlVolumeFactoryRootDocument().getRootElement().getChild(tagName);
		      
		      // When replaced, the fresh element carries the directory name and, except for
		      // catalog/data/index, the reader's release and revision.
		      if(replaceElement(xmlelement)){
		        xmlelement = newElement(tagName, true); 
		        xmlelement.setAttribute(XmlTagText.DIR_NAME_ATTRIBUTE.tagName(),
		                                dirName);
		      }
		      
		      // Nested directories are flattened: their files become direct children of this
		      // directory element, distinguished by the file path attribute that
		      // createArrayElement supplies.
		      Iterator keys = map.keySet().iterator();
		      Element subelm = null;
		      while (keys.hasNext()) {
		        Object key = keys.next();
		        tagName = map.get(key).toString();


		        if (tagName.equals("LOWER")) {
		          subelm = createFileElement(tagName, null,
		                                     key.toString(), dirName);
		          if (null != subelm)
		            xmlelement.addContent(subelm);

		          // key is rebuilt only to give the log message the full relative name, for
		          // example "DATA/file.lbl" with a slash separator.
		          key = dirName + File.separatorChar + key.toString();
		          log.error("File name ["+(String)key+"] in lower or mixed case");
		        }
		        else if (tagName.equals("DIRECTORY")) {

		          // An empty path is not passed here; null tells createArrayElement this is the
		          // first level, so it takes the directory name from the nested map itself.
		          Element[] els = createArrayElement(
		              (HashMap) key, null, dirName, "");

		          for (int i=0; i< els.length;i++){
		            xmlelement.addContent(els[i]);
		          }
		        }
		        else {
		          subelm = createFileElement(tagName, null,
		                                     key.toString(), dirName);
		          if (null != subelm)
		            xmlelement.addContent(subelm);
		        }
		      }

		    }
		    else {
		      log.error("Xml directory type ["+dirName+"] unknown");
		    }


		    return xmlelement;

	  }
	  
	  
	  /**
	   * Recursively turns a nested directory map into a flat array of file elements; path
	   * accumulates the relative subdirectory path, and parentDir accumulates the directory passed
	   * on to createFileElement.
	   */
	  protected final Element[] createArrayElement(HashMap map,
                                               String path,
                                               String dir,
                                               String parentDir) 
		  throws
		  Exception {

		    String dirName = dir;
		    // First level: the path starts empty and dirName becomes the subdirectory's own name
		    // instead of the top-level directory passed as dir.
		    if (null == path) {
		      path = "";
		      dirName = map.get("PATH").toString();
		    }
		    else
		      path = path + File.separatorChar;

		    // Example: called with path null on map {PATH=SUB,...} gives path "SUB"; the recursive
		    // call for {PATH=NESTED,...} arrives with path "SUB" and produces "SUB/NESTED".
		    path = path + map.remove("PATH");

		    // Only "PATH" was present, so the directory has no files; parentDir falls back to dir
		    // so the message still shows where it sits.
		    if (map.isEmpty()) {
		      if (null == parentDir ||
		          parentDir.length() == 0)
		        parentDir = dir;

		      if (!partialScan)
		        log.error("Directory ["+parentDir+File.separatorChar+path+" is empty");

		    
		      // An empty array lets the caller's loop add nothing without a null check.
		      return new Element[0];
		    }

		    // Initial capacity is the number of entries left after removing "PATH", the most
		    // elements this level can add directly.
		    Vector<Element> velms = new Vector<Element>(map.size());

		    String tagName = null;
		    Iterator keys = map.keySet().iterator();
		    Element subelm = null;
		    while(keys.hasNext()){

		      Object key = keys.next();
		      tagName = map.get(key).toString();

		      if (tagName.equals("LOWER")) {
		        subelm = createFileElement(tagName, path,key.toString(), dirName);
		        if (null != subelm)
		          velms.add(subelm);

		        key = path + File.separatorChar + key.toString();
		        log.error("File name ["+(String)key+"] in lower or mixed case");
		      }
		      else if(tagName.equals("DIRECTORY")){

		        // Trace from createNewDirElement on DATA/SUB/NESTED: at the SUB level dir is
		        // "DATA" and parentDir empty, so parentPath stays "DATA"; one level deeper it
		        // becomes "DATA/SUB".
		        String parentPath = dir;
		        if (parentDir.length() > 0)
			  parentPath = parentDir + File.separatorChar + dir;
		        
		        // Recursive results are appended in place, so the whole subtree ends up in one
		        // flat list.
		        Element[] els = createArrayElement((HashMap)key, path,
			                                   dirName, parentPath);
		        for (int i=0; i< els.length;i++){
			  velms.add(els[i]);
		        }
		      }
		      else {
		        // Files always receive the top-level directory chain, for example "DATA" for files
		        // in SUB, so canContainProducts sees a name starting with DATA or CALIB.
		        String parentPath = dir;
		        if(parentDir.length() > 0)
		          parentPath = parentDir;

		        subelm = 
			  createFileElement(tagName, path, key.toString(), parentPath);
		        if (null != subelm)
			  velms.add(subelm);
		      }
		    }
		    
		    Element[] els = new Element[velms.size()];
		   
		    // toArray fills the presized array, giving elements in the iteration order of the
		    // HashMap, which is unspecified.
		    return velms.toArray(els);

	  }
	  
	  
	  

	  /**
	   * Maps a scan type string to a file element tag; returns null for any other type, and
	   * callers skip null results.
	   */
	  protected final Element createFileElement(String tagName, String path,
			  String fileName, String dir) throws Exception {

				 
		    log.debug("Into XmlVolumeFactory.createFileElement("+tagName+","+
			      path+","+fileName+","+dir+")");

		    Element subelm = null;
		    boolean canBeProductLabel = false;

		    // Only LABEL, TABLE and UPPER files are flagged as possible product labels; LOWER
		    // becomes the same PDS file tag but is never retyped.
		    if (tagName.equals("FORMAT")){
		      subelm = new Element(XmlTagText.FORMAT_FILE.tagName());
		    }else if (tagName.equals("LABEL")){
		      subelm = new Element(XmlTagText.LABEL_FILE.tagName());
		      canBeProductLabel = true;
		    }else if (tagName.equals("TEXT")){
		      subelm = new Element(XmlTagText.TEXT_FILE.tagName());
		    }else if (tagName.equals("TABLE")){
		      subelm = new Element(XmlTagText.TABLE_FILE.tagName());
		      canBeProductLabel = true;
		    }else if (tagName.equals("UPPER")){
		      subelm = new Element(XmlTagText.PDS_FILE.tagName());
		      canBeProductLabel = true;
		    }else if (tagName.equals("LOWER")){
		      subelm = new Element(XmlTagText.PDS_FILE.tagName());
		    }else if (tagName.equals("CATALOG")){
		      subelm = new Element(XmlTagText.CATALOG_FILE.tagName());
		    }

		    if (null != subelm){
		      // Top-level files get no path attribute; nested ones get the relative path with a
		      // trailing separator, for example "SUB/NESTED/".
		      if (null != path){
		        subelm.setAttribute(XmlTagText.FILE_PATH_ATTRIBUTE.tagName(),
		                            path + File.separatorChar);
		      }

		      // The element text is the bare file name, which mergeChanges later uses to match
		      // plain files.
		      subelm.addContent(fileName.toString());
		      // Only label, table and upper-case files inside product directories are retyped as
		      // attached labels. A dataFileType other than ATT_VARIABLE, ATT_FIXED or ATT_DELIMITED,
		      // including the default -1, leaves them unchanged.
		      if(canContainProducts(dir) && canBeProductLabel) {
		        switch (dataFileType){
		          case DataReader.ATT_VARIABLE:
		            subelm.setName(XmlTagText.LABEL_FILE.tagName());
		            subelm.setAttribute(XmlTagText.LABEL_FILE_TYPE_ATTRIBUTE.tagName(),
		                                XmlTagText.LABEL_FILE_ATTACHED_VARIABLE.tagName());
		          break;

		          case DataReader.ATT_FIXED:
		            subelm.setName(XmlTagText.LABEL_FILE.tagName());
		            subelm.setAttribute(XmlTagText.LABEL_FILE_TYPE_ATTRIBUTE.tagName(),
		                                XmlTagText.LABEL_FILE_ATTACHED_FIXED.tagName());
		          break;

		          case DataReader.ATT_DELIMITED:
		            subelm.setName(XmlTagText.LABEL_FILE.tagName());
		            subelm.setAttribute(XmlTagText.LABEL_FILE_TYPE_ATTRIBUTE.tagName(),
		                                XmlTagText.LABEL_FILE_ATTACHED_DELIMITED.tagName());
		          break;
		        }
		      }
		    }
		    else {
		      // The message says root directory for every unknown type, including ones found in
		      // subdirectories.
		      log.error("Unknown file [" + fileName + "] in root directory");
		    }
		    return subelm;
	  }
	  
	  /**
	   * Prefix test, so "DATA/SUB" and "CALIB" match, and so would any name merely starting with
	   * those letters.
	   */
	  protected final boolean canContainProducts(String directory){

		    if (directory.startsWith("DATA")){
		      return true;
		    }
		    if(directory.startsWith("CALIB")){
		      return true;
		    }
		    return false;
	  }
	  
	  /**
	   * Replaces any existing root of the stored document, so it must run before directory
	   * elements are looked up or added.
	   */
	  protected final Element createRootElement(){

		    Element root = new Element(XmlTagText.ROOT.tagName());
		    getXmlVolumeFactoryRootDocument().setRootElement(root);
		    return root;
	  }
	  
	  /**
	   * Returns the XML tag for a top-level directory name; an unknown name still yields the
	   * unknown-directory tag rather than null.
	   */
	  protected final String checkDirectoryName(String name)
	  	throws Exception {
		    String tag = null;
			    
		    // A hit here skips every built-in check below, including the exist flags and browse
		    // flag.
		    tag = dirMap.get(name);
		    if (tag == null) {

		      // DATA, CATALOG and INDEX return early, so their tags are never added to
		      // otherDirMap.
		      if (name.equals("DATA")) {
		          dataExist = true;
		        return XmlTagText.DATA_DIR.tagName();
		      }


		      if (name.equals("CATALOG")) {
		          catalogExist = true;
		        return XmlTagText.CATALOG_DIR.tagName();
		      }

		      if (name.equals("INDEX")) {
		          indexExist = true;
		        return XmlTagText.INDEX_DIR.tagName();
		      }


		      // QUICKLOOK and BROWSE share one tag and differ only in the static browse flag they
		      // set.
		      if (name.equals("QUICKLOOK")) {
		        setBrowseFlag(iQUICKDIR);
		        tag = XmlTagText.QUICKLOOK_DIR.tagName();
		      }
		      else if (name.equals("BROWSE")) {
                tag = XmlTagText.QUICKLOOK_DIR.tagName();
                setBrowseFlag(iBROWSEDIR);
              }
		      else if (name.equals("SOFTWARE")) {
		        tag = XmlTagText.SOFTWARE_DIR.tagName();
		      }
		      else if (name.equals("GEOMETRY")) {
		        tag = XmlTagText.GEOMETRY_DIR.tagName();
		      }
		      
		      else if (name.equals("CALIB")) {
			        tag = XmlTagText.CALIBRATION_DIR.tagName();
			  }
		      else if (name.equals("GAZETTER")) {
			        tag = XmlTagText.GAZETTER_DIR.tagName();
			  }
		      else if (name.equals("EXTRAS")) {
			    	tag = XmlTagText.EXTRAS_DIR.tagName();
			  }
		      
		      else if (name.equals("DOCUMENT")) {
		        tag = XmlTagText.DOCUMENT_DIR.tagName();
		      }
		      else if (name.equals("LABEL")) {
		        tag = XmlTagText.LABEL_DIR.tagName();
		      }
		      else {
		        // Unknown names are still recorded in otherDirMap under the unknown tag, so
		        // several unknown directories collapse to one key.
		        tag = XmlTagText.UNKNOWN_DIR.tagName();
		        log.error("Unknown directory [" + name + "] in root directory");
		      }
		    }

		    log.debug("Addint tag ["+tag+"] to other dir map...");
		    // Duplicate names are harmless: putting the same tag again just overwrites its null
		    // value.
		    otherDirMap.put(tag, null);
		    return tag;
	  }
	  
	  /**
	   * Writes the static field, so the value is visible to every instance and to getBrowseFlag
	   * callers.
	   */
	  protected static void setBrowseFlag(int flag){
		    flagBrowse = flag;
	  }
	  
	  
	  public static int getBrowseFlag(){
		    return flagBrowse;
	  }
	  
	  /**
	   * Applies a partial rescan to the full document in place and returns that same full
	   * document; throws when nothing in the partial one qualifies as a change.
	   */
	  protected final Document mergeChanges(Document partialXmlDocument, Document fullXmlDocument) throws Exception {
	    
	    log.debug("Into XMLVolumeFactory.mergeChanges()");

	    Element partialXmlRootDocument = partialXmlDocument.getRootElement();
	    Element fullXmlRootDocument = fullXmlDocument.getRootElement();
	    
	    DatasetStructureFileGenerator.printXmlRootDetails(partialXmlDocument);
	    DatasetStructureFileGenerator.printXmlRootDetails(fullXmlDocument);
	    
	    Iterator iChanges = null;
	    boolean foundChange = false;
	    boolean releaseHasChanges = false;

	    // Look for changes between the partial and the full
	    // xml documents. Replace the changes and leave the same
	    // elements in the full one.
	    iChanges = partialXmlRootDocument.getChildren().iterator();
	    // Each root child of the partial document is either a directory element (it has a
	    // directory-name attribute) or a root-level element handled in the final else branch.
	    while (iChanges.hasNext()){

	      Element change = (Element)iChanges.next();

	      if (null != change.getAttributeValue(
	          XmlTagText.DIR_NAME_ATTRIBUTE.tagName())){ // changes are in directory

	        // Search the root element in the full volume document
	        Element volElm = fullXmlRootDocument.getChild(change.getName());
	        HashMap<Element,Boolean> prodMap= new HashMap<Element,Boolean>();

	        // A directory new to the full document is copied without content, then only children
	        // valid for the current release and revision are added; the extras directory takes all
	        // of its children.
	        if (null == volElm){ // The element does not exist
	          releaseHasChanges = true;
	          volElm = (Element)change.clone();
	          volElm.removeContent();

	          Iterator iUpElms = change.getChildren().iterator();
	          while (iUpElms.hasNext()){
	            Element child = (Element)iUpElms.next();
	            if (volElm.getName().equals(XmlTagText.EXTRAS_DIR.tagName()) ||
	                ScanUtilities.validReleaseAndRevision(datasetReader,
	                                            child.getAttributeValue(
	                                            XmlTagText.RELEASE_ATTRIBUTE.tagName()),
	                                            child.getAttributeValue(
	                                            XmlTagText.REVISION_ATTRIBUTE.tagName()),
	                                            child.getText())){
	              volElm.addContent((Element)child.clone());
	              releaseHasChanges = true;
	            }
	          }
	          // An empty copy is not attached, although the release is already marked as changed.
	          if (volElm.getContentSize() > 0)
	            fullXmlRootDocument.addContent(volElm);
	        }
	        else { // The element exists, we do the updates of the childs

	          // First pass removes the full document's entries that the partial one supersedes;
	          // the second pass below adds the replacements, so a clone just added cannot be
	          // matched and removed by a later child.
	          Iterator iUpElms = change.getChildren().iterator();
	          while (iUpElms.hasNext()){

	            Element child = (Element)iUpElms.next();
	            // PI index blocks are merged entry by entry here and are skipped by the second
	            // pass.
	            if (child.getName().equals(XmlTagText.PI_INDEX.tagName())) {


	              // Without an existing PI index the whole partial block is copied, valid or not
	              // for the current release.
	              if(volElm.getChild(XmlTagText.PI_INDEX.tagName()) == null) {

	                // Just add all pi index for this example
	                // it will be better to add only the valid ones
	                // for the current release and revision
	                volElm.addContent((Element)child.clone());
	                continue;
	              }
	              // iProducts is created once per PI index block, so each PI index entry's search
	              // starts where the previous one stopped. It walks a copy, since entries are removed
	              // and added below.
	              Iterator iPIIndexes = child.getChildren().iterator();
	              Iterator iProducts = new Vector(volElm.getChild(XmlTagText.PI_INDEX.tagName()).
	                                     getChildren()).iterator();

	              while (iPIIndexes.hasNext()){

	                Element PIIndex = (Element)iPIIndexes.next();
	                if (ScanUtilities.validReleaseAndRevision(datasetReader,
	                                            PIIndex.getAttributeValue(
	                                                XmlTagText.RELEASE_ATTRIBUTE.tagName()),
	                                            PIIndex.getAttributeValue(
	                                                XmlTagText.REVISION_ATTRIBUTE.tagName()),
	                                            PIIndex.getText())){


	                  foundChange = false;
	                  Element dumyElm = null;

	                  String pidAtt = PIIndex.getAttributeValue(XmlTagText.PRODUCT_ID_ATTRIBUTE.tagName());

	                  // An entry without a product ID skips the search and is simply appended.
	                  if (null != pidAtt){

	                    while (iProducts.hasNext()){
	                      dumyElm = (Element)iProducts.next();
	                      String attValue = dumyElm.getAttributeValue(XmlTagText.PRODUCT_ID_ATTRIBUTE.tagName());
	                      if (null != attValue && pidAtt.equals(attValue)){
	                        foundChange = true;
	                        break;
	                      }
	                    }
	                  }
	                  // Only the first match in the full PI index is removed before the new clone
	                  // is added.
	                  if (foundChange)
	                    volElm.getChild(XmlTagText.PI_INDEX.tagName()).removeContent(dumyElm);

	                  volElm.getChild(XmlTagText.PI_INDEX.tagName()).
	                    addContent((Element)PIIndex.clone());
	                  releaseHasChanges = true;
	                }
	              }
	            }
	            else if (change.getName().equals(XmlTagText.CATALOG_DIR.tagName()) ||
	                     child.getName().equals(XmlTagText.MAIN_INDEX.tagName()) ||
	                     child.getName().equals(XmlTagText.BROWSE_INDEX.tagName())){

	              // Catalog entries and main and browse indexes are removed by name here and
	              // re-added in the second pass without any release check.
	              Element elm = volElm.getChild(child.getName());
	              if (null != elm)
	                volElm.removeContent(elm);
	            }
	            else {
	              // Entries not valid for the current release and revision neither remove nor add
	              // anything.
	              if (!ScanUtilities.validReleaseAndRevision(datasetReader,
	                                          child.getAttributeValue(
	                                          XmlTagText.RELEASE_ATTRIBUTE.tagName()),
	                                          child.getAttributeValue(
	                                          XmlTagText.REVISION_ATTRIBUTE.tagName()),
	                                          child.getText()))
	                continue;

	              // A fresh iterator per child, so each search starts from the first same-named
	              // element in the full directory.
	              Iterator iProducts = volElm.getChildren(child.getName()).iterator();
	              foundChange = false;
	              Element dumyElm = null;
	              if (child.getChildren().isEmpty()) { // It is not a product but a pds or format file


	                while (iProducts.hasNext()){
	                  dumyElm = (Element)iProducts.next();
	                  if (child.getText().equals(dumyElm.getText())){
	                    foundChange = true;
	                    break;
	                  }
	                }
	                if (foundChange)
	                  volElm.removeContent(dumyElm); // We found the same pds or format file
	                                                 // so remove the old one and
	                                                 // add the lastest one
	                releaseHasChanges = true;
	                continue;
	              }
	              // We are looking for this file
	              String pidAtt = child.getAttributeValue(XmlTagText.PRODUCT_ID_ATTRIBUTE.tagName());
	              // A product so try to search it
	              if (null != pidAtt){

	                // Example: full products P1, P2, P3 of the current release, partial child P2.
	                // The walk records P1 as FALSE and P2 as TRUE, then stops, so P3 is not
	                // recorded. P2 is removed now and re-added later; P1 is dropped at the end
	                // unless a later walk marks it TRUE.
	                while (iProducts.hasNext()){

	                  dumyElm = (Element)iProducts.next();
	                  String attValue = dumyElm.getAttributeValue(XmlTagText.PRODUCT_ID_ATTRIBUTE.tagName());
	                  String dumyRel = dumyElm.getAttributeValue(XmlTagText.RELEASE_ATTRIBUTE.tagName());
	                  String dumyRev = dumyElm.getAttributeValue(XmlTagText.REVISION_ATTRIBUTE.tagName());

	                  if (null != attValue && pidAtt.equals(attValue)){
	                    foundChange = true;
	                    // Only elements whose release and revision both equal the reader's are
	                    // recorded, so older releases are never dropped by the final loop.
	                    if ((datasetReader.compareRelease(dumyRel) == 0) &&
	                        (datasetReader.compareRevision(dumyRev) == 0))
	                      prodMap.put(dumyElm, Boolean.TRUE);

	                    break;
	                  }else{
	                    if ((datasetReader.compareRelease(dumyRel) == 0) &&
	                        (datasetReader.compareRevision(dumyRev) == 0))
	                      prodMap.put(dumyElm, Boolean.FALSE);
	                  }

	                }

	              }
	              else if (child.getName().equals(XmlTagText.GEOMETRY_INDEX.tagName())){

	                // Geometry indexes are matched by the text of their index label file rather
	                // than by product ID.
	                String upLbl = child.getChild(XmlTagText.INDEX_LABEL_FILE.tagName()).getText();
	                String volLbl = null;
	                while (iProducts.hasNext()){
	                  dumyElm = (Element)iProducts.next();
	                  volLbl = dumyElm.getChild(XmlTagText.INDEX_LABEL_FILE.tagName()).getText();

	                  if (volLbl.equals(upLbl)){
	                    foundChange = true;
	                    break;
	                  }
	                }
	              }
	              else{
	                // Any other element is matched by tag name alone, taking the first same-named
	                // child.
	                dumyElm = volElm.getChild(child.getName());
	                if (null != dumyElm)
	                  foundChange = true;
	              }

	              if (foundChange){
	                volElm.removeContent(dumyElm); // If we found a element with the
	                                               // same PID, label or name, remove it in order to add
	                                               // the lastest one
	              }
	              // Set even when nothing matched, since the child is still added in the next
	              // pass.
	              releaseHasChanges = true;
	            }

	          }

	          // Second pass: adds clones of every non-PI-index child, in the partial document's
	          // order.
	          iUpElms = change.getChildren().iterator();
	          while (iUpElms.hasNext()){
	            Element child = (Element)iUpElms.next();

	            if (!child.getName().equals(XmlTagText.PI_INDEX.tagName())) {
	              if (change.getName().equals(XmlTagText.CATALOG_DIR.tagName()) ||
	                  child.getName().equals(XmlTagText.MAIN_INDEX.tagName()) ||
	                  child.getName().equals(XmlTagText.BROWSE_INDEX.tagName()) ){
	                volElm.addContent((Element)child.clone());
	              }
	              else { // Now we are ready to clone the products
	                // Same validity test as the first pass, so exactly the children that passed it
	                // there are added here.
	                if (ScanUtilities.validReleaseAndRevision(datasetReader,
	                                            child.getAttributeValue(
	                                            XmlTagText.RELEASE_ATTRIBUTE.tagName()),
	                                            child.getAttributeValue(
	                                            XmlTagText.REVISION_ATTRIBUTE.tagName()),
	                                            child.getText()))
	                  volElm.addContent((Element)child.clone());
	              }
	            }
	          }

	          // Removes every recorded element marked FALSE; an element marked TRUE by a later
	          // walk is kept because the last put wins.
	          Iterator<Element> it = prodMap.keySet().iterator();
	          Element pElm=null;
	          while (it.hasNext()){
	            pElm = it.next();
	            if(!prodMap.get(pElm).booleanValue())
	              volElm.removeContent(pElm);
	          }

	        }

	      }
	      else{

	        // A root-level element replaces the first same-named one in the full document only
	        // when valid for the current release and revision.
	        if (!ScanUtilities.validReleaseAndRevision(datasetReader,
	               change.getAttributeValue(XmlTagText.RELEASE_ATTRIBUTE.tagName()),
	               change.getAttributeValue(XmlTagText.REVISION_ATTRIBUTE.tagName()),
	               change.getText()))
	          continue;
	        fullXmlRootDocument.removeChild(change.getName());
	        fullXmlRootDocument.addContent((Element)change.clone());
	        releaseHasChanges = true;
	      }
	    }

	    // Raised before any root attribute is copied, so a failed merge leaves the full document's
	    // attributes as they were, though directory content may already be changed.
	    if (!releaseHasChanges){
	      throw new Exception("This release/revision contains no changes");
	    }


	    iChanges = partialXmlRootDocument.getAttributes().iterator();
	    while (iChanges.hasNext()){

	      Attribute rootAtt = (Attribute)iChanges.next();
	      // Only values longer than one character overwrite the full document's attributes; empty
	      // or one-character values leave the old ones in place.
	      if (rootAtt.getValue().length() > 1){
	        fullXmlRootDocument.removeAttribute(rootAtt.getName());
	        fullXmlRootDocument.setAttribute((Attribute)rootAtt.clone());
	      }
	    }

	   
	    log.debug("End of XMLVolumeFactory.mergeChanges()");

	    // The same object passed in as fullXmlDocument, now carrying the merged content.
	    return fullXmlDocument;
	  }
	  
	

	  public final void setXmlVolumeFactoryRootDocument(Document inputXmlDocument) {
		xmlVolumeFactoryRootDocument = inputXmlDocument;
	}
	  
	  
	public final Document getXmlVolumeFactoryRootDocument() {
		return xmlVolumeFactoryRootDocument;
	}
	 
	public final void setDirectoryFilesMap(HashMap<Object, String> map){
		this.directoryFilesMap = map;
	}

	/**
	 * @return the directoryFilesMap
	 */
	public final HashMap<Object, String> getDirectoryFilesMap() {
		return directoryFilesMap;
	}
	  
	  
}
