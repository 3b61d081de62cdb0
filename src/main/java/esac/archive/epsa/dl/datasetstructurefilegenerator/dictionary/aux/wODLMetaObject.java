/*
 * Base for ODL tree nodes that record where and how an object was declared: its name, its parent's
 * name, source file, start line, type, and release and revision numbers. A node is created with a
 * type and then filled either through the setters one field at a time or all at once by metalize,
 * which copies values from an already populated parent. setParent both records the parent's name
 * and links the node into the PdsTreeNode tree.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.dictionary.aux;

import esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux.PdsTreeNode;

/**
 * wODLMetaObject: A class that hold the generic meta-data of a ODL initializer
 * statement.
 * <P>
 **/
public abstract class wODLMetaObject extends PdsTreeNode implements ODLMetaObject {

	private String objectName = "NOT_SET";
	private String parentObjecName = "NONE";
	private String objectFileSource = "not_set";
	private int objectLineNumber = -1;
	/**
	 * Default only; both constructors replace it.
	 */
	private ODLType objectType = ODLType.ODL;
	private int release = 1;
	private int revision = 0;

	protected wODLMetaObject(String objectName, ODLType type) {
		this.objectName = objectName;
		this.objectType = type;
	}

	protected wODLMetaObject(ODLType objectType) {
		this.objectType = objectType;
	}

	/**
	 * The parent's file, name, release and revision are read at call time, so the parent must
	 * already be populated, and later changes to it are not seen here.
	 */
	public final void metalize(wODLMetaObject parent, int line) {
		objectFileSource = parent.getODLSourceFile();
		this.parentObjecName = parent.getObjectName();
		this.revision = parent.getRevision();
		this.release = parent.getRelease();
		objectLineNumber = line;
	}

	public final void setODLSourceFile(String file) {
		objectFileSource = file;
	}

	public final String getODLSourceFile() {
		return objectFileSource;
	}

	public final void setLineNumber(int line) {
		this.objectLineNumber = line;
	}

	public final int getLineNumber() {
		return objectLineNumber;
	}

	protected final void setObjectType(ODLType type) {
		this.objectType = type;
	}

	@Override
	public String toString() {
		return "[wODLMetaObject -> " + "[Object Name = " + objectName + "]"
				+ "[Parent Name  = " + parentObjecName + "]" + "[Object Type = "
				+ objectType + "]" + "[Object File = " + objectFileSource + "]"
				+ "[Release = " + release + "]" + "[Revision = " + revision
				+ "]" + "[@line start = " + objectLineNumber + "]" + "]";
	}

	/**
	 * The indent argument is ignored, so the output matches toString().
	 */
	public final String toString(String indent) {
		return toString();
	}

	/**
	 * Unlike toString, this leaves out release and revision.
	 */
	public final String[] toStringArray() {
		String[] array = { "Object Name = " + objectName,
				"Parent Name  = " + parentObjecName,
				"Object Type = " + this.objectType,
				"Object File = " + this.objectFileSource,
				"@line start = " + this.objectLineNumber };
		return array;
	}

	public final void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public final void setParentName(String parent) {
		this.parentObjecName = parent;
	}

	/**
	 * Keeps the parent name in step with the tree link. The name comes from obj.getName(), not
	 * getObjectName().
	 */
	public final void setParent(wODLObject obj) {
		this.parentObjecName = obj.getName();
		super.setParent(obj);
	}

	public final String getObjectName() {
		return this.objectName;
	}

	public final String getParentObjecName() {
		return this.parentObjecName;
	}

	/**
	 * The child shares this node's type, file and line but keeps the default release 1 and
	 * revision 0.
	 */
	protected final ODLMetaObject getChildMetaObject(String childName) {
		return new DumyMetaObject(childName, this);
	}

	public final ODLType getObjectType() {
		return this.objectType;
	}

	public final int getRelease() {
		return release;
	}

	public final String getReleaseAsString() {
		// Left-pads with zeros to four characters, so 7 becomes "0007". Numbers of four or more
		// digits come back unchanged.
		String tmp = String.valueOf(release);
		while (tmp.length() < 4)
			tmp = "0" + tmp;
		return tmp;
	}

	public void setRelease(int release) {
		this.release = release;
	}

	public final int getRevision() {
		return revision;
	}

	public final String getRevisionAsString() {
		String tmp = String.valueOf(revision);
		while (tmp.length() < 4)
			tmp = "0" + tmp;
		return tmp;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	private final class DumyMetaObject extends wODLMetaObject {

		private DumyMetaObject(String name, ODLMetaObject par) {
			super(name, par.getObjectType());
			super.setParentName(par.getObjectName());
			super.setObjectName(name);
			super.setODLSourceFile(par.getODLSourceFile());
			super.setLineNumber(par.getLineNumber());
		}

	}

}
