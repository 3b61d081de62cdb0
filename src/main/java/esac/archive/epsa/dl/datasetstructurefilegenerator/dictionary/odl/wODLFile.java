package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.odl;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.DictionaryRepository;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.ODLType;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.wODLMetaObject;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux.wODLObject;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key.PDSKeyword;
import esac.archive.epsa.dl.datasetstructurefilegenerator.parser.util.PDSPointer;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An instance of wODLFile is an abstraction of an ODL file. This class is intended to store ODL file information in a read-write mode.
 * An wODLFile consists of a vector of wODLObjects and a vector of keyword value pairs not assigned to a wODLObject.
 * The wODLFile node reponds to a Product or Dataset and is a root node of the tree data structure representing the registration package.
 * 
 * The label consistency is checked against the dictionary: keywords, objects and pointers.
 * 
 * NOTE: For implementation reasons, the wODLFile is treated as another object in the ODL label, thus it has a type (such as PRODUCT or DATASET).
 */
public class wODLFile extends wODLObject implements ODLFile {

	private static Log log = LogFactory.getLog(wODLFile.class);
	/**
	 * Keywords that the base object did not accept in setKeyword. They are kept here instead.
	 */
	private Vector<Object> extraKeywords=new Vector<Object>();
	/**
	 * Parallel to extraObjectsNames. Entry i is a Vector holding every object stored under name i.
	 */
	private Vector<Object> extraObjects=new Vector<Object>();
	private Vector<String> extraObjectsNames=new Vector<String>();
	private String datasetID=null;
	private String productID=null;
	
	public wODLFile(ODLType objectType, DictionaryRepository dictionary) throws Exception {
		super(objectType);
	}

	/**
	 * Initializes the label and adds RELEASE_ID and REVISION_ID as required keywords.
	 * @param name
	 * @param pointers
	 * @param definition
	 * @param dictionary
	 * @throws Exception
	 */
	public final void initialize(String name, Vector pointers, MetaObject definition, DictionaryRepository dictionary) throws Exception {
		// Adds RELEASE_ID and REVISION_ID to this label's keyword definitions and marks both
		// required.
		super.initialize(name, pointers, definition);
		PDSKeyword rel = dictionary.getKeyword("RELEASE_ID");
		PDSKeyword rev = dictionary.getKeyword("REVISION_ID");
		rel.setRequired(true);
		rev.setRequired(true);
		metaObject.keywords.add(rel);
		metaObject.keywords.add(rev);
	}
	
	public final void setAsCombinedDetached(){
		super.setObjectType(ODLType.COMBINED_LABEL);
	}

	/**
	 * Checks the consistency of the content of the ODLFile against the dictionary.
	 * @param repository
	 * @throws Exception
	 */
	public final void checkLabel(DictionaryRepository repository) throws Exception {
		log.debug("Into wODLFile.checkLabel(repository)");
		//////////////////////////
		// Check Keywords.
		Iterator<Object> it=null;
		PDSKeyword keyword = null;
		wODLObject object =null;
		PDSPointer pointer =null;
		PDSKeyword kn_pair=null;
		// Unknown keywords are only logged and stay in place. A known keyword is replaced by the
		// dictionary entry, which takes over the parsed line, source file and value.
		for (int i=0;i<extraKeywords.size();i++){
			kn_pair = (PDSKeyword)extraKeywords.elementAt(i);
			keyword = repository.getKeyword(kn_pair.getName());
			if (null==keyword){
				log.debug("Unknown keyword, not in dictionary. ["+kn_pair.getName()+"] ["+kn_pair.getLineNumber()+"]");
				continue;
			} else {
				keyword.setLineNumber(kn_pair.getLineNumber());
				keyword.setODLSourceFile(kn_pair.getODLSourceFile());
				keyword.setValue(kn_pair.getValueAsString());
				extraKeywords.setElementAt(keyword,i);
			}
		}
		// Checks run in this order: nested extra objects, then this object, then pointers. Pointer
		// problems are only logged and never throw.
		it = listExtraObjects().iterator();
		while (it.hasNext()){
			object = (wODLObject)it.next();
			object.checkObject(repository);
		}
		
		super.checkObject(repository);
		
		it = vecPointers.iterator();
		while (it.hasNext()){
			pointer = (PDSPointer)it.next();
			if(pointer.getValue()==null){
				log.debug("Pointer value is missing ["+pointer.getName()+"]");
			}
			// Warns when a pointer that requires an ODL object has no object by that name in this
			// label or its extras.
			if(0==getObjectValue(pointer.getName()).length && pointer.requiresODLObject()){
				log.debug("Referenced object missing in ODL label [" + pointer + "]");
			}
		}
	}
	
	/**
	 * Checks this object and all extra objects against the dictionary.
	 * @param repository
	 * @throws Exception
	 */
	public final void checkObject(DictionaryRepository repository) throws Exception {
		super.checkObject(repository);
		for (int i=0;i<extraObjects.size();i++){
			Vector<?> vObj = (Vector)extraObjects.get(i);
			for(int j=0;j<vObj.size();j++){
				((wODLObject)vObj.get(j)).checkObject(repository);
			}
		}
	}

	/**
	 * Method for obtaining the values of the keywords. All keywords not existing in the ODL are returned a a vector with a null value.
	 * @param name
	 * @return
	 */
	public final Vector<?> getKeywordValue(String name){
		Vector<?> value = null;
		// Falls back to the extra keywords only when the base object has no value. The result is
		// never null or empty: a missing keyword gives [null], so get(0) does not throw.
		value = super.getKeywordValue(name);
		if (null==value){
			Enumeration<Object> keywords = extraKeywords.elements();
			PDSKeyword keyword = null;
			while(keywords.hasMoreElements()){
				keyword = (PDSKeyword)keywords.nextElement();
				if(keyword.getName().equals(name)){
					value = keyword.getValue();
					break;
				}
			}
			if(value==null){
				value = new Vector<Object>(1);
			}
		}
		if(value.isEmpty()){
			value = new Vector<Object>(1);
			value.add(null);
		}
		return value;
	}
	/**
	 * This method returns an iterator over the extra keywords and the meta-object keywords of this ODLFile label.
	 * @return the list of keywords defined in this label
	 */
	public final Iterator<Object> getPDSKeywords(){
		// Builds a new vector, extra keywords first, so iterating it does not touch the stored
		// lists.
		Vector<Object> keys=new Vector<Object>();
		keys.addAll(extraKeywords);
		keys.addAll(metaObject.keywords);
		return keys.iterator();
	}
	
	/**
	 * Creates the product or dataset level ODL file structure.
	 * @param name 
	 * @param type
	 * @return the newly created label
	 */
	public static wODLFile getODLFile(String name, 
			ODLType type, 
			Vector pointers, 
			MetaObject definition, 
			DictionaryRepository dictionary) throws Exception{
		log.debug("Into wODLFile.getODLFile("+name+","+type+")");
		wODLFile obj = new wODLFile(type, dictionary);
		obj.initialize(name, pointers, definition, dictionary);
		log.debug("End of wODLFile.getODLFile("+name+","+type+")");
		return obj;
	}
	
	public final int setKeyword(final String name, final String value, final int line, final DictionaryRepository repository) throws Exception{
		log.debug("Into wODLFile.setKeyword("+name+","+value+","+line+")");
		// FAILED from the base object means the name is not one of its keywords. The name is then
		// looked up in the dictionary and kept as an extra keyword. A name unknown to the
		// dictionary still returns FAILED.
		int status=super.setKeyword(name, value, line);
		if (status == FAILED){
			PDSKeyword keyw = repository.getKeyword(name);
			if(null==keyw){
				log.error("Unknown keyword, not in dictionary ["+getODLSourceFile()+"] ["+line+"]");
				return status;
			}
			keyw.metalize(this, line);
			keyw.setParent(this);
			keyw.setValue(value);
			extraKeywords.add(keyw);
			status=SAVED;
		}
		// A release or revision value is pushed down to contained objects and keywords as soon as
		// it is set.
		if (name.equals("RELEASE_ID")){
			String release = (String)getKeywordValue("RELEASE_ID").get(0);
			setRelease(release);
			log.debug("Seting release ID ["+release+"] for Product label");
		} else if (name.equals("REVISION_ID")) {
			String revision = (String)getKeywordValue("REVISION_ID").get(0);
			setRevision(revision);
			log.debug("Seting revision ID ["+revision+"] for Product label");
		}
		return status;
	}
	
	public final int setKeyword(final PDSKeyword key) throws Exception{
		// Unlike the four-argument version, this stores any rejected key as extra without a
		// dictionary check, so it never returns FAILED.
		int status=super.setKeyword(key);
		if (status == FAILED){
			extraKeywords.add(key);
			status=SAVED;
		}
		return status;
	}
	
	public final Vector<Object> getExtraKeywords() {
		return extraKeywords;
	}

	public final ODLObject[] getObjectValue(String name) {
		ODLObject[] value = new ODLObject[0];
		value = super.getObjectValue(name);
		// Extras are consulted only when the base object returns an empty array. An unknown name
		// yields that empty array, never null.
		if (value.length==0){
			int i = extraObjectsNames.indexOf(name);
			if (i<0){
				return value;
			}
			Vector<?> store = (Vector)extraObjects.get(i);
			value = new ODLObject[store.size()];
			value = store.toArray(value);
		}
		return value;
	}
	
	public int setObject(String name, Object obj) {
		log.debug("Into wODLFile.setObject("+name+","+obj+")");
		Vector<Object> value = null;
		// A single object is wrapped in a one-element group. A Vector argument is stored by
		// reference.
		if(obj instanceof Vector){
			value = (Vector)obj;
		} else {
			value = new Vector<Object>(1);
			value.add(obj);
		}
		int status = super.setObject(name, value);
		// New extra objects must be wODLMetaObject. They take this label's name, release and
		// revision.
		if (status == FAILED){
			// Initialize all new objects
			int rel = getRelease();
			int rev = getRevision();
			Iterator<Object> it = value.iterator();
			wODLMetaObject mobj = null;
			while (it.hasNext()){
				mobj = (wODLMetaObject)it.next();
				mobj.setParentName(getObjectName());
				mobj.setRelease(rel);
				mobj.setRevision(rev);
			}
			status=SAVED;
			// A repeated name appends to the existing group, so each name appears once in
			// extraObjectsNames.
			if (extraObjectsNames.contains(name)){
				((Vector)extraObjects.get(extraObjectsNames.indexOf(name))).addAll(value);
			} else {
				extraObjects.add(value);
				extraObjectsNames.add(name);
			}
		}
		return status;
	}
		
	public final Vector<Object> getExtraObjects() {
		return extraObjects;
	}
	
	public final Iterator<Object> getAllObjects(){
		Vector<Object> elms = new Vector<Object>();
		elms.addAll(super.listAllObjects());
		elms.addAll(listExtraObjects());
		return elms.iterator();
	}
	
	/**
	 * For this file, this routine lists all extra objects flat.
	 */
	public final Vector<Object> listExtraObjects(){
		// Flattens the groups into one list, for example groups [A,B] and [C] give [A,B,C].
		Vector<Object> elms = new Vector<Object>();
		Iterator<Object> it = getExtraObjects().iterator();
		Object o = null;
		while (it.hasNext()){
			o = it.next();
			if(o instanceof Vector){
				elms.addAll((Vector)o);
			} else {
				elms.add(o);
			}
		}
		return elms;
	}
	
	public final void resetType(ODLType type){
		setObjectType(type);
	}
	public final String getDatasetID() {
		return datasetID;
	}
	public final void setDatasetID(String datasetID) {
		this.datasetID = datasetID;
	}
	public final String getProductID() {
		return productID;
	}
	public final void setProductID(String productID) {
		this.productID = productID;
	}
	
	public final void setRelease(String releaseString) throws Exception {
		// A null or non-numeric value is logged and falls back to 1. For example, "0003" parses to
		// 3. Every extra object and extra keyword then gets the same number.
		int rel=1;
		try {
			rel = Integer.parseInt(releaseString);
		} catch (Exception ex){
			log.error("Release and Revision IDs should be 4 digit integers", ex);
		}
		super.setRelease(rel);
		Iterator<Object> objs = extraObjects.iterator();
		Iterator<?> grps=null;
		while (objs.hasNext()){
			grps=((Vector)objs.next()).iterator();
			while(grps.hasNext()){
				((wODLObject)grps.next()).setRelease(rel);
			}
		}
		objs = extraKeywords.iterator();
		while(objs.hasNext()){
			((PDSKeyword)objs.next()).setRelease(rel);
		}
	}
	
	public final void setRevision(String revisionString) throws Exception {
		// Same fallback and propagation as setRelease, applied to the revision number.
		int rev=1;
		try {
			rev = Integer.parseInt(revisionString);
		} catch (Exception ex){
			log.error("Release and Revision IDs should be 4 digit integers", ex);
		}
		super.setRevision(rev);
		Iterator<Object> objs = extraObjects.iterator();
		Iterator<?> grps=null;
		while (objs.hasNext()){
			grps=((Vector)objs.next()).iterator();
			while(grps.hasNext()){
				((wODLObject)grps.next()).setRevision(rev);
			}
		}
		objs = extraKeywords.iterator();
		while(objs.hasNext()){
			((PDSKeyword)objs.next()).setRevision(rev);
		}
	}
	
	public String toString(){
		return "\n wODLFile"+super.toString();
	}
	
}
