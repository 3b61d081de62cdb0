/*
 * Holds one object definition: the names of required and optional child objects, its keywords, a
 * description and an object name. The setters keep the vector they are passed rather than a copy,
 * and clone derives an independent working copy.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.odl;

import esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.key.PDSKeyword;

import java.util.Iterator;
import java.util.Vector;

public class MetaObject implements Cloneable{
	public Vector requiredObjectNames = new Vector();
	public Vector optionalObjectNames = new Vector();
	public Vector keywords = new Vector();
	public String description = null;
	private String objectName=null;
	
	public MetaObject() {
		
	}
		
	public void setRequiredObjectsNames(Vector objs) {
		this.requiredObjectNames = objs;
	}

	public void setOptionalObjectsNames(Vector objs) {
		this.optionalObjectNames = objs;
	}

	public void setKeywords(Vector keys) {
		this.keywords = keys;
	}
	
	public void setDescription(String desc) {
		description = desc;
	}
	
	/**
	 * The optional names go into a new vector, but the required-names vector stays shared with the
	 * original. Each keyword is rebuilt with only its name, meta keyword and required flag.
	 */
	public Object clone() {
		MetaObject meta = new MetaObject();
		meta.description = this.description;
		meta.optionalObjectNames = (Vector)this.optionalObjectNames.clone();
		meta.requiredObjectNames = this.requiredObjectNames;
		Iterator ikeys = keywords.iterator();
		PDSKeyword key=null, cloneKey=null;
		meta.keywords = new Vector();
		while (ikeys.hasNext()) {
			key = (PDSKeyword) ikeys.next();
			cloneKey = new PDSKeyword();
			cloneKey.setName(key.getName());
			cloneKey.setMetaKeyword(key.getMetaKeyword());
			cloneKey.setRequired(key.isRequired());
			meta.keywords.add(cloneKey);
		}
		
		return meta;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	
}
