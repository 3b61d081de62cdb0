/*
 * Holds one ODL object: its keywords, nested child objects and pointers, all checked against a
 * clone of a dictionary definition. getODL or initialize sizes the required and optional child
 * slots from the definition; the parser then fills them through setKeyword, setObject and
 * setPointer, and checkObject afterwards applies defaults, enforces required keywords and objects
 * down the tree, and resolves extra keywords queued for FILE objects against the repository.
 * Lookups by colon-separated path (getODLContent, getKeyAddresses), release and revision
 * propagation and the text renderings all read the same metaObject keyword list and slot vectors,
 * so a change to one is seen by all.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.DictionaryRepository;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key.PDSKeyword;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key.type.PDSType;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.odl.MetaObject;
import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.odl.ODLObject;
import esac.archive.epsa.dl.datasetstructurefilegenerator.parser.util.PDSPointer;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class wODLObject extends wODLMetaObject implements ODLObject {
	private static Log log = LogFactory.getLog(wODLObject.class);

	/**
	 * Per-instance copy of the definition: its keywords vector holds this object's live keyword
	 * values, and its required and optional name lists give the slot index used by getIndexOfObj.
	 */
	public MetaObject metaObject = null;
	/**
	 * Extra names that setObject accepts besides the definition's object names; replaced wholesale
	 * by setAliases.
	 */
	protected Vector aliases = new Vector();
	/**
	 * PDSPointer entries in insertion order; duplicates are kept here and only reported by
	 * checkObject.
	 */
	protected Vector vecPointers = new Vector();
	/**
	 * Maps an unknown keyword name of a FILE object to an Object[] of {Integer line, value},
	 * filled by addExtraKeyword and drained by checkObject.
	 */
	protected HashMap extraKeyNames = new HashMap(0);
	/*
	 * specifies which PDSKeyword is used for sorting
	 */
	private PDSKeyword sortingKey = null;

	public wODLObject(ODLType type) {
		super(type);
		// Gives the object a usable metaObject before initialize replaces it with the definition's
		// clone.
		metaObject = new MetaObject();
	}

	public final void setSortingKey(PDSKeyword key) {
		sortingKey = key;
	}

	/**
	 * Must run before any setObject or getObjectValue call, because those index into slot vectors
	 * whose sizes come from the definition's required and optional name counts.
	 */
	public void initialize(String name, Vector pointers, MetaObject definition) {
		super.initializeObjectVectors(definition.requiredObjectNames.size(),
				definition.optionalObjectNames.size());
		super.setObjectName(name);
		// Later keyword and slot changes go to this clone rather than to the definition object
		// itself.
		metaObject = (MetaObject) definition.clone();
		vecPointers.addAll(pointers);
		/*
		 * use by default first PDSKeyword defined in the MetaObject
		 */
		if (metaObject.keywords.size() > 0)
			sortingKey = (PDSKeyword) metaObject.keywords.get(0);
		// The RELEASE_ID and REVISION_ID keywords found here are the ones checkObject later fills
		// with defaults when they are required and unset.
		PDSKeyword rel = getKeyword("RELEASE_ID");
		if (null == rel) {
			rel = new PDSKeyword("RELEASE_ID", true,
					PDSType.getTypeFromString("CHARACTER"));
		}
		rel.setParentName(getObjectName());
		PDSKeyword rev = getKeyword("REVISION_ID");
		if (null == rev) {
			rev = new PDSKeyword("REVISION_ID", true,
					PDSType.getTypeFromString("CHARACTER"));
		}
		rev.setParentName(getObjectName());
	}

	/**
	 * Builds a colon path from the ancestors' names, outermost first, then appends a colon and the
	 * given relative path; the prefix is the ODL source file, or "Label/" when none is set. For a
	 * parent B under root A, the ancestor part is "A:B:".
	 */
	protected final String getMissingExpPath(String relativePath) {
		wODLObject obj = this;
		String absPath = "";
		while (obj.getParent() != null) {
			obj = (wODLObject) obj.getParent();
			absPath = obj.getName() + ":" + absPath;
		}
		absPath += ":" + relativePath;
		if (super.getODLSourceFile() == null) {
			return "Label" + "/" + absPath;
		}
		return super.getODLSourceFile() + absPath;
	}

	@Override
	public Vector getKeywordValue(String name) {
		Vector kwValue = null;
		PDSKeyword aKw = getKeyword(name);
		if (null == aKw) {
			return null;
		} else {
			kwValue = aKw.getValue();
			return kwValue;
		}
	}

	@Override
	public String getFirstKeywordValueAsString(String name) {
		Vector kwValue = getKeywordValue(name);
		if (null == kwValue)
			return null;
		if (kwValue.size() == 0)
			return null;
		if (kwValue.elementAt(0) == null)
			return null;
		return kwValue.elementAt(0).toString();
	}

	@Override
	public PDSKeyword getKeyword(String name) {
		PDSKeyword aKw = null;
		PDSKeyword foundKw = null;
		int i = 0;
		for (i = 0; i < metaObject.keywords.size(); ++i) {
			aKw = (PDSKeyword) metaObject.keywords.elementAt(i);
			if (aKw.getName().equals(name)) {
				foundKw = aKw;
				break;
			}
		}
		return foundKw;
	}

	@Override
	public Iterator getPDSKeywords() {
		return metaObject.keywords.iterator();
	}

	@Override
	public ODLObject[] getObjectValue(String name) {
		ODLObject[] odl = new ODLObject[0];
		Object object = null;

		if (metaObject.requiredObjectNames.contains(name)) {
			object = super.getRequiredObjects().elementAt(
					getIndexOfObj(name, true));
		} else if (metaObject.optionalObjectNames.contains(name)) {
			object = super.getOptionalObjects().elementAt(
					getIndexOfObj(name, false));
		}
		if (null == object) {
			return odl;
		} else if (object instanceof ODLObject) {
			return new ODLObject[] { (ODLObject) object };
		} else {
			odl = new ODLObject[((Vector) object).size()];
			return (ODLObject[]) ((Vector) object).toArray(odl);
		}
	}

	/**
	 * Same slot lookup as getObjectValue, but falls back to the first pointer whose name matches,
	 * and returns the raw slot content so callers must handle ODLObject, Vector, PDSPointer or
	 * null.
	 */
	private Object getObject(String name) {
		Object object = null;
		if (metaObject.requiredObjectNames.contains(name)) {
			object = super.getRequiredObjects().elementAt(
					getIndexOfObj(name, true));
		} else if (metaObject.optionalObjectNames.contains(name)) {
			object = super.getOptionalObjects().elementAt(
					getIndexOfObj(name, false));
		} else {
			PDSPointer point = null;
			for (int i = 0; i < vecPointers.size(); i++) {
				point = (PDSPointer) vecPointers.get(i);
				if (point.getName().equals(name)) {
					object = point;
					break;
				}
			}
		}
		return object;
	}

	/**
	 * Returns -1 when the name is absent from the chosen list.
	 */
	protected final int getIndexOfObj(String name, boolean isRequired) {
		int index = -1;
		if (isRequired) {
			index = metaObject.requiredObjectNames.indexOf(name);
		} else {
			index = metaObject.optionalObjectNames.indexOf(name);
		}
		return index;
	}

	/**
	 * Returns SAVED when set, UPDATED when the keyword already has a value, and FAILED when neither
	 * name nor alias is known. FILE is the exception: unknown names are queued in extraKeyNames and
	 * checked against the dictionary later in checkObject.
	 */
	public int setKeyword(String name, String value, int line) throws Exception {
		int statusCode = FAILED;
		PDSKeyword aKw = null;
		for (int i = 0; i < metaObject.keywords.size(); ++i) {
			aKw = (PDSKeyword) metaObject.keywords.elementAt(i);
			if (aKw.getName().equals(name)
					|| (aKw.getAliases() != null && aKw.getAliases().contains(
							name))) {
				// Already has a value set (dups not allowed).
				if (!aKw.getValue().isEmpty()) {
					statusCode = UPDATED;
				} else {
					// Metalize and setParent run before setValue, so the keyword is tied to this
					// object when its value is stored.
					aKw.metalize(this, line);
					aKw.setParent(this);
					aKw.setValue(value);
					statusCode = SAVED;
				}
				break;
			}
		}

		// Only objects named FILE accept keywords outside their definition; anywhere else an
		// unknown name stays FAILED.
		if (statusCode == FAILED && getName().equals("FILE")) {
			statusCode = addExtraKeyword(name, value, line);
		}
		return statusCode;
	}

	/**
	 * Stores {line, value} for the first occurrence of a name and returns UPDATED for later
	 * ones. A null map is recreated first.
	 */
	private int addExtraKeyword(String name, Object value, int line) {
		if (null == extraKeyNames) {
			extraKeyNames = new HashMap();
		}
		// The first value and line recorded for a name are kept; a repeat only changes the status
		// code.
		if (extraKeyNames.containsKey(name)) // no dups
			return UPDATED;
		extraKeyNames.put(name, new Object[] { new Integer(line), value });
		return SAVED;
	}

	/**
	 * Same matching and status rules as the String variant, but takes the name, line and value
	 * from an already built keyword; the value is passed through unchanged, so a Vector value
	 * reaches addExtraKeyword as a Vector.
	 */
	public int setKeyword(PDSKeyword key) throws Exception {
		log.debug("Into wODLObject.setKeyword(" + key + ")");
		int statusCode = FAILED;
		String name = key.getName();
		int line = key.getLineNumber();
		PDSKeyword aKw = null;
		for (int i = 0; i < metaObject.keywords.size(); ++i) {
			aKw = (PDSKeyword) metaObject.keywords.elementAt(i);
			if (aKw.getName().equals(name)
					|| (aKw.getAliases() != null && aKw.getAliases().contains(
							name))) {
				// Already has a value set (dups not allowed).
				if (!aKw.getValue().isEmpty()) {
					statusCode = UPDATED;
				} else {
					aKw.metalize(this, line);
					aKw.setParent(this);
					aKw.setValue(key.getValue());
					statusCode = SAVED;
				}
				break;
			}
		}

		if (statusCode == FAILED && getName().equals("FILE")) {
			statusCode = addExtraKeyword(name, key.getValue(), line);
		}
		return statusCode;
	}

	/**
	 * Sets this object as parent of every child and copies its release and revision only to
	 * children from the same ODL source file; children are cast to wODLObject.
	 */
	public void adoptChildren(Vector children) {
		int rel = getRelease();
		int rev = getRevision();
		wODLObject odlObj = null;
		for (int i = 0; i < children.size(); i++) {
			odlObj = (wODLObject) children.elementAt(i);
			odlObj.setParent(this);
			if (this.getODLSourceFile().equals(odlObj.getODLSourceFile())) {
				odlObj.setRelease(rel);
				odlObj.setRevision(rev);
			}
		}
	}

	/**
	 * A non-Vector argument is wrapped in a one-element Vector so every slot ends up holding a
	 * Vector. Earlier slot content is appended after the new values: a slot holding [X] that
	 * receives Y becomes [Y, X].
	 */
	public int setObject(String name, Object obj) {
		log.debug("Into wODLObject.setObject(" + name + "," + obj + ")");
		Object lastValue = null;
		Vector value = null;
		if (obj instanceof Vector) {
			value = (Vector) obj;
		} else {
			value = new Vector(1);
			value.add(obj);
		}

		int statusCode = FAILED;
		if (metaObject.requiredObjectNames.contains(name)
				|| (aliases != null && aliases.contains(name))) {
			int index = getIndexOfObj(name, true);
			// Children are adopted before being merged, so they carry this parent and, from the
			// same source file, its release and revision.
			adoptChildren(value);
			lastValue = super.getRequiredObjects().elementAt(index);
			if (lastValue instanceof Vector) {
				value.addAll((Vector) lastValue);
			} else if (lastValue instanceof ODLObject) {
				value.add(lastValue);
			}
			super.setObject(index, value, true);
			statusCode = SAVED;
		} else if (metaObject.optionalObjectNames.contains(name)
				|| (aliases != null && aliases.contains(name))) {
			int index = getIndexOfObj(name, false);
			adoptChildren(value);
			lastValue = super.getOptionalObjects().elementAt(index);
			if (lastValue instanceof Vector) {
				value.addAll((Vector) lastValue);
			} else if (lastValue instanceof ODLObject) {
				value.add(lastValue);
			}
			super.setObject(index, value, false);
			statusCode = SAVED;
		} else {
			// A FILE object grows its optional name list on demand; the new name's slot index is
			// the list's last position.
			if (getName().equals("FILE")) {
				metaObject.optionalObjectNames.add(name);
				adoptChildren(value);
				super.setObject(metaObject.optionalObjectNames.size() - 1,
						value, false);
				statusCode = SAVED;
			} else {
				statusCode = FAILED;
			}
		}
		return statusCode;
	}

	public void setPointer(PDSPointer pointer) {
		vecPointers.add(pointer);
	}

	@Override
	public Iterator getPointers() {
		return vecPointers.iterator();
	}

	@Override
	public Vector getKeywordNames() {
		Vector v = new Vector();
		String name = null;

		for (int i = 0; i < metaObject.keywords.size(); ++i) {
			name = ((PDSKeyword) metaObject.keywords.elementAt(i)).getName();
			v.addElement(name);
		}
		return v;
	}

	@Override
	public Vector getReqObjNames() {
		// Returns the metaObject's own list, so changes made by the caller alter this object's
		// slot naming.
		return metaObject.requiredObjectNames;
	}

	@Override
	public Vector getOptObjNames() {
		return metaObject.optionalObjectNames;
	}

	/**
	 * Concatenates required names, optional names, then pointer names; checkObject and equals walk
	 * this list, and pointer names there give empty results from getObjectValue.
	 */
	protected Vector getAllObjectsName() {
		Vector elements = new Vector();
		for (int i = 0; i < metaObject.requiredObjectNames.size(); i++) {
			elements.add(metaObject.requiredObjectNames.elementAt(i));
		}
		for (int j = 0; j < metaObject.optionalObjectNames.size(); j++) {
			elements.add(metaObject.optionalObjectNames.elementAt(j));
		}
		for (int k = 0; k < vecPointers.size(); k++) {
			elements.add(((PDSPointer) vecPointers.elementAt(k)).getName());
		}
		return elements;
	}

	@Override
	public Iterator getAllObjects() {
		return listAllObjects().iterator();
	}

	/**
	 * Flattens every slot of both lists into one Vector, expanding Vectors and skipping empty
	 * slots, required objects first.
	 */
	public Vector listAllObjects() {
		Vector elements = new Vector();
		Iterator it = super.getRequiredObjects().iterator();
		while (it.hasNext()) {
			Object o = it.next();
			if (o instanceof Vector)
				elements.addAll((Vector) o);
			else if (null != o)
				elements.add(o);
		}
		it = super.getOptionalObjects().iterator();
		while (it.hasNext()) {
			Object o = it.next();
			if (o instanceof Vector)
				elements.addAll((Vector) o);
			else if (null != o)
				elements.add(o);
		}
		return elements;
	}

	@Override
	public String getName() {
		return super.getObjectName();
	}

	public void setAliases(Vector aliases) {
		this.aliases = aliases;
	}

	/**
	 * Runs in four steps: required keywords, child objects recursively, pointer duplicates, then
	 * extra keywords. The first missing required keyword or object ends the check with an
	 * exception, leaving later steps unrun.
	 */
	public void checkObject(DictionaryRepository repository) throws Exception {
		Vector objects = this.getAllObjectsName();
		PDSKeyword aKw = null;

		for (int i = 0; i < metaObject.keywords.size(); i++) {
			aKw = (PDSKeyword) metaObject.keywords.elementAt(i);
			if (aKw.isRequired() && !aKw.isSet()) {
				// Missing release and revision identifiers get defaults instead of failing the
				// check.
				if (aKw.getName().equals("RELEASE_ID")) {
					aKw.setValue("0001");
				} else if (aKw.getName().equals("REVISION_ID")) {
					aKw.setValue("0000");
				} else {
					// Source file and parent are set on the keyword before the throw so it refers
					// to where it belonged.
					aKw.setODLSourceFile(getODLSourceFile());
					aKw.setParent(this);
					log.error("Required keyword [ " + aKw.getName()
							+ "] missing");
					throw new Exception("Required keyword [ " + aKw.getName()
							+ "] missing");
				}
			}
		}
		String objName = null;
		for (int i = 0; i < objects.size(); i++) {
			objName = (String) objects.elementAt(i);
			// Each child is validated before the next name is considered, so a failure deep in the
			// tree stops the whole walk.
			ODLObject anObj[] = this.getObjectValue(objName);
			if (this.getReqObjNames().contains(objName)) {
				if (anObj.length == 0) {
					String excMessage = "Required object ["
							+ objects.elementAt(i) + "] is missing in parent ["
							+ getChildMetaObject(objName) + "]";
					log.error(excMessage);
					throw new Exception(excMessage);
				}
			}
			for (int j = 0; j < anObj.length; j++)
				((wODLObject) anObj[j]).checkObject(repository);
		}
		// Duplicate pointer names are only logged; the first pointer with a name stays in the map
		// and processing continues.
		HashMap pointMap = new HashMap(vecPointers.size());
		for (Iterator points = vecPointers.iterator(); points.hasNext();) {
			PDSPointer point = (PDSPointer) points.next();
			String name = point.getName();
			if (pointMap.containsKey(name)) {
				log.error("Duplicate pointer [" + pointMap.get(name)
						+ "]");
			} else {
				pointMap.put(name, point);
			}
		}
		if (!extraKeyNames.isEmpty()) {
			Object[] val;
			// Check if extra keywords exist in the dictionary
			String key;
			for (Iterator keys = extraKeyNames.keySet().iterator(); keys
					.hasNext();) {
				key = (String) keys.next();
				val = (Object[]) extraKeyNames.get(key);
				// Keywords queued for a FILE object are resolved here; names the repository knows
				// are given the recorded line, value and source file and appended to this object's
				// keyword list, while unknown ones are only logged.
				aKw = repository.getKeyword(key);
				if (null == aKw) {
					log
							.error("Unknown keyword, not in dictionary ["
									+ key + "] [" + getODLSourceFile() + "] ["
									+ val[0] + "]");
				} else {
					aKw.setLineNumber(((Integer) val[0]).intValue());
					// The stored value is a String from the String setKeyword, or whatever
					// PDSKeyword.getValue returned from the other overload.
					if (val[1] instanceof String) {
						aKw.setValue((String) val[1]);
					} else {
						aKw.setValue((Vector) val[1]);
					}
					aKw.setODLSourceFile(this.getODLSourceFile());
					metaObject.keywords.add(aKw);
				}
			}
		}
	}// checkObject

	@Override
	public boolean equals(Object odlObject) {
		boolean isEqual = true;
		if (odlObject instanceof ODLObject) {
			ODLObject odlCompare = (ODLObject) odlObject;
			// verify Keywords
			String key = null;
			Iterator keys = getKeywordNames().iterator();
			while (keys.hasNext()) {
				key = keys.next().toString();
				PDSKeyword pdsKey = getKeyword(key);
				PDSKeyword pdsCompareKey = odlCompare.getKeyword(key);
				if (null == pdsKey && null != pdsCompareKey) {
					log.warn("ODLObject " + getName() + " > "
							+ "Keyword " + key);
				} else if (null != pdsKey && null == pdsCompareKey) {
					log.warn("ODLObject " + getName() + " < "
							+ "Keyword " + key);
				} else if (!pdsKey.equals(pdsCompareKey)) {
					isEqual = false;
				}
			}
			// verify sub-ODLObjects
			keys = this.getAllObjectsName().iterator();
			while (keys.hasNext()) {
				key = keys.next().toString();

				ODLObject[] obj = this.getObjectValue(key);
				ODLObject[] objCompare = odlCompare.getObjectValue(key);

				if (0 == obj.length && 0 != objCompare.length) {
					log.warn("ODLObject " + getName() + " > "
							+ "ODLObject " + key);
					continue;
				}
				if (0 != obj.length && 0 == objCompare.length) {
					log.warn("ODLObject " + getName() + " < "
							+ "ODLObject " + key);
					continue;
				}
				// Arrays.equals compares element by element with each child's equals, so
				// comparison recurses down the tree.
				if (Arrays.equals(obj, objCompare)) {
					continue;
				} else {
					isEqual = false;
				}
			}
			return isEqual;
		} else {
			log.warn("ODLObject [" + getName() + "] "
					+ "CastException: [ODLObject] vs ["
					+ odlObject.getClass().getName() + "]");
			return false;
		}
	}

	/**
	 * Factory that builds an ODL-typed object with no pointers from a definition.
	 */
	public static wODLObject getODL(String name, MetaObject definition) {
		log.debug("Into wODLObject.getODL(" + name + "," + definition + ")");
		wODLObject obj = new wODLObject(ODLType.ODL);
		obj.initialize(name, new Vector(), definition);
		return obj;
	}

	@Override
	public Object[] getODLContent(String key) {
		int idxToken = key.indexOf(":"); // are there more levels to go?
		Object value[] = new Object[0];
		Object res = null;
		if (idxToken < 0) // end of route
		{
			String keyword = key;
			// Own name first, then child object, then keyword: "B" on an object named B returns
			// the object itself even if it also has a keyword B.
			if (keyword.equals(this.getName())) {
				value = new ODLObject[] { this };
			}
			if (0 == value.length) {
				res = this.getObject(keyword); // get an object under this
				// ODLObject
				if (res instanceof Vector) {
					value = new ODLObject[((Vector) res).size()];
					value = (ODLObject[]) ((Vector) res).toArray(value);
				} else if (res instanceof ODLObject) {
					value = new ODLObject[] { (ODLObject) res };
				}
			}
			if (0 == value.length) {
				res = this.getKeyword(keyword);
				if (res instanceof PDSKeyword) {
					value = new PDSKeyword[] { (PDSKeyword) res };
				}
			}
		} else // not the end of route, recursion
		{
			String keyword = key.substring(0, idxToken);
			if (keyword.equals(this.getName())) {
				res = this;
			}
			if (null == res) {
				res = this.getObject(keyword); // get an object under this
				// ODLObject
			}
			// When the first segment matches nothing, the whole path is tried as one object name
			// and then as one keyword name.
			if (res == null) {
				res = this.getObject(key);
				if (res instanceof Vector) {
					value = new ODLObject[((Vector) res).size()];
					value = (ODLObject[]) ((Vector) res).toArray(value);
				} else if (res instanceof ODLObject) {
					value = new ODLObject[] { (ODLObject) res };
				} else if (res == null) {
					res = this.getKeyword(key);
					if (res instanceof PDSKeyword) {
						value = new PDSKeyword[] { (PDSKeyword) res };
					}
				}
			} else {
				// A pointer found by getObject is neither ODLObject nor Vector, so the result
				// stays empty.
				if (res instanceof ODLObject) {
					key = key.substring(idxToken + 1);
					value = ((ODLObject) res).getODLContent(key);
				} else if (res instanceof Vector) // its a Vector of ODLObjects
				{
					Iterator it = ((Vector) res).iterator();
					Vector results = new Vector();
					while (it.hasNext()) {
						ODLObject odl = (ODLObject) it.next();
						results.addAll(Arrays.asList(odl.getODLContent(key)));
					}
					if (results.size() == 0) {
						return new Object[0];
					}
					// The array's element type follows the first result, so all results must share
					// that type for toArray to succeed.
					if (results.get(0) instanceof PDSKeyword) {
						value = new PDSKeyword[results.size()];
					} else {
						value = new ODLObject[results.size()];
					}
					value = results.toArray(value);
				}
			}
		}
		return value;
	}// getODLContent

	@Override
	public HashMap getKeyAddresses() {
		HashMap keyMap = new HashMap();
		String key = null;
		Vector adds = null;
		int i = 0;
		for (i = 0; i < metaObject.keywords.size(); i++) {
			key = ((PDSKeyword) metaObject.keywords.get(i)).getName();
			String add = this.getName();
			adds = new Vector(1);
			adds.add(add);
			keyMap.put(key, adds);
		}
		Enumeration kids = this.children();
		HashMap childMap;
		while (kids.hasMoreElements()) {
			childMap = ((ODLObject) kids.nextElement()).getKeyAddresses();
			Iterator keys = childMap.keySet().iterator();
			while (keys.hasNext()) {
				key = keys.next().toString();
				adds = (Vector) childMap.get(key);
				for (i = 0; i < adds.size(); i++) {
					// The child's vectors are rewritten in place and then reused in this map.
					adds.set(i, this.getName() + ":" + adds.get(i));
				}
				if (keyMap.containsKey(key)) {
					((Vector) keyMap.get(key)).addAll(adds);
				} else {
					keyMap.put(key, adds);
				}
			}
		}
		return keyMap;
	}// getKeyAddresses

	@Override
	public void setRelease(int rel) {
		super.setRelease(rel);
		Iterator objs = this.getAllObjects();
		while (objs.hasNext()) {
			wODLObject obj = (wODLObject) objs.next();
			obj.setRelease(rel);
		}

		for (objs = metaObject.keywords.iterator(); objs.hasNext();) {
			PDSKeyword key = (PDSKeyword) objs.next();
			key.setRelease(rel);
		}
	}

	@Override
	public void setRevision(int rev) {
		super.setRevision(rev);
		Iterator objs = this.getAllObjects();
		while (objs.hasNext()) {
			wODLObject obj = (wODLObject) objs.next();
			obj.setRevision(rev);
		}
		for (objs = metaObject.keywords.iterator(); objs.hasNext();) {
			PDSKeyword key = (PDSKeyword) objs.next();
			key.setRevision(rev);
		}
	}

	/**
	 * Compares this object's sorting keyword with the other object's keyword found by the sorting
	 * key's object name. initialize picks the first definition keyword, so an object whose
	 * definition has no keywords needs setSortingKey before sorting, or a NullPointerException
	 * follows.
	 */
	public int compareTo(Object o) {
		PDSKeyword key2 = ((ODLObject) o)
				.getKeyword(sortingKey.getObjectName());
		return sortingKey.compareTo(key2);
	}

	@Override
	public String[] getText() {
		String reqO = "";
		String optO = "";
		String opt = "";
		String req = "";
		int i;
		PDSKeyword key = null;
		for (i = 0; i < metaObject.keywords.size(); i++) {
			key = (PDSKeyword) metaObject.keywords.get(i);
			if (key.isRequired()) {
				req += key.getName() + " (" + key.getValueType() + "), ";
			} else
				opt += key.getName() + " (" + key.getValueType() + "), ";
		}
		if (opt.length() > 0)
			opt = opt.substring(0, opt.length() - 2);
		else
			opt = "-";
		if (req.length() > 0)
			req = req.substring(0, req.length() - 2);
		else
			req = "-";
		for (i = 0; i < this.getReqObjNames().size(); i++)
			reqO += (String) this.getReqObjNames().get(i) + ", ";
		if (reqO.length() > 0)
			reqO = reqO.substring(0, reqO.length() - 2);
		else
			reqO = "-";
		for (i = 0; i < this.getOptObjNames().size(); i++)
			optO += (String) this.getOptObjNames().get(i) + ", ";
		if (optO.length() > 0)
			optO = optO.substring(0, optO.length() - 2);
		else
			optO = "-";
		return new String[] { "Name:             " + this.getName(),
				"ODL Type:         " + "OBJECT",
				"Description:      " + this.metaObject.description, "\n",
				"Required Keys:    " + req, "\n", "Optional Keys:    " + opt,
				"\n", "Required Objects: " + reqO, "\n",
				"Optional Objects: " + optO, "\n" };
	}

	/**
	 * Single-line variant of getText that also shows each keyword's current value after "=>", with
	 * entries separated by two spaces; the trim removes the last pair.
	 */
	public final String getStringText() {
		String requiredMetaObjectKeywords = "";
		String optionalMetaObjectKeywords = "";
		String requiredObjectNames = "";
		String optionalObjectNames = "";
		int i;
		PDSKeyword key = null;
		for (i = 0; i < metaObject.keywords.size(); i++) {
			key = (PDSKeyword) metaObject.keywords.get(i);
			if (key.isRequired()) {
				requiredMetaObjectKeywords += key.getName() + " ("
						+ key.getValueType() + "), =>" + key.getValue() + "  ";
			} else
				optionalMetaObjectKeywords += key.getName() + " ("
						+ key.getValueType() + "), =>" + key.getValue() + "  ";
		}
		if (optionalMetaObjectKeywords.length() > 0)
			optionalMetaObjectKeywords = optionalMetaObjectKeywords.substring(
					0, optionalMetaObjectKeywords.length() - 2);
		else
			optionalMetaObjectKeywords = "-";
		if (requiredMetaObjectKeywords.length() > 0)
			requiredMetaObjectKeywords = requiredMetaObjectKeywords.substring(
					0, requiredMetaObjectKeywords.length() - 2);
		else
			requiredMetaObjectKeywords = "-";
		for (i = 0; i < this.getReqObjNames().size(); i++)
			requiredObjectNames += (String) this.getReqObjNames().get(i) + ", ";
		if (requiredObjectNames.length() > 0)
			requiredObjectNames = requiredObjectNames.substring(0,
					requiredObjectNames.length() - 2);
		else
			requiredObjectNames = "-";
		for (i = 0; i < this.getOptObjNames().size(); i++)
			optionalObjectNames += (String) this.getOptObjNames().get(i) + ", ";
		if (optionalObjectNames.length() > 0)
			optionalObjectNames = optionalObjectNames.substring(0,
					optionalObjectNames.length() - 2);
		else
			optionalObjectNames = "-";
		return new StringBuilder().append("[Name:").append(this.getName())
				.append("][").append("ODL Type:OBJECT").append("][")
				.append("Description:").append(this.metaObject.description)
				.append("][").append("Required Keys:")
				.append(requiredMetaObjectKeywords).append("][")
				.append("Optional Keys:").append(optionalMetaObjectKeywords)
				.append("][").append("Required Objects:")
				.append(requiredObjectNames).append("][")
				.append("Optional Objects:").append(optionalObjectNames)
				.append("]").toString();
	}

	@Override
	public String toString() {
		return new StringBuilder().append("wODLObject ->")
				.append(getStringText()).append(super.toString()).toString();
	}// toString

	/**
	 * Checks only this object's current keyword list by exact name, aliases excluded; the scan
	 * always runs to the end rather than stopping at the first hit.
	 */
	public boolean keywordExistsInDictionary(String name) throws Exception {
		boolean kwExists = false;
		PDSKeyword aKw = null;
		for (int i = 0; i < metaObject.keywords.size(); ++i) {
			aKw = (PDSKeyword) metaObject.keywords.elementAt(i);
			if (aKw.getName().equals(name)) {
				kwExists = true;
			}
		}
		return kwExists;
	}

}
