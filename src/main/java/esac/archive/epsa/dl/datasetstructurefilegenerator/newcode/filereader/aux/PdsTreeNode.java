/*
 * Keeps a tree node's children in two slot vectors, required first and then optional, plus a
 * parent link set through setParent. Every child query rebuilds a flattened list from both
 * vectors. That list skips null slots and spreads a slot that holds a Vector into its elements, so
 * child indexes depend on the current contents of both vectors. initializeObjectVectors creates
 * null-filled slots for setObject(index, value, isReq) to fill. The protected setObject(value)
 * appends a required child instead.
 */
package esac.archive.epsa.dl.datasetstructurefilegenerator.newcode.filereader.aux;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PdsTreeNode {
    
    private static Log log = LogFactory.getLog(PdsTreeNode.class);
    
    private PdsTreeNode parent;
    private Vector<Object> optionalObjects;
    /**
     * Slots may be null for places not yet filled, or may hold a Vector whose elements count as
     * separate children.
     */
    private Vector<Object> requiredObjects;
    
    
    public PdsTreeNode() {
        this.requiredObjects = new Vector<Object>();
        this.optionalObjects = new Vector<Object>();
        this.parent = null;
    }
    
    
    /**
     * 
     * @param reqObjSize
     * @param optObjSize
     */
    public final void initializeObjectVectors(final int reqObjSize, final int optObjSize) {
        this.requiredObjects = new Vector<Object>();
        this.optionalObjects = new Vector<Object>();
        // setSize pads the new vectors with nulls. For example, sizes 3 and 2 give five empty
        // slots, and none of them appear as children until set.
        this.requiredObjects.setSize(reqObjSize);
        this.optionalObjects.setSize(optObjSize);
    }
    
    public final Enumeration<Object> children() {
        // The enumeration walks a fresh copy, so later slot changes do not show up in it.
        return getRequiredPlusOptionalNodeElements().elements();
    }
    
    /**
     * 
     * @param childIndex
     * @return
     */
    public final Object getChildAt(final int childIndex) {
        // The index is into the flattened list. With required [null, Vector(a, b)] and optional
        // [c], index 2 is c, and an index of 3 or more throws ArrayIndexOutOfBoundsException.
        return getRequiredPlusOptionalNodeElements().elementAt(childIndex);
    }
    
    /**
     * Number of non-null required and optional objects
     * @return
     */
    public final int getChildCount()
    {
        // Counts the children as children yields them: required [a, null, Vector(b, c)] gives 3.
        return getRequiredPlusOptionalNodeElements().size();
    }
    
    /**
     * 
     * @param node
     * @return
     */
    public final int getIndex(final Object node) {
        // The search runs over the flattened list, so an element held inside a nested Vector gets
        // its flattened position. A node that is not present gives -1.
        return getRequiredPlusOptionalNodeElements().indexOf(node);
    }
    
    public final PdsTreeNode getParent() {
        return this.parent;
    }
    
    public final boolean isLeaf() {
        if (this.getChildCount() > 0) {
            return false;
        } else {
            return true;
        }
    }
    
    private Vector<Object> getRequiredPlusOptionalNodeElements()
    {
        Vector<Object> nodes = new Vector<Object>();
        // Required slots are appended first, so optional children always come after every required
        // child in index order.
        nodes = appendNodes(this.requiredObjects, nodes);
        nodes = appendNodes(this.optionalObjects, nodes);
        return nodes;
    }
    
    /**
     * Copy of the vector without null elements
     * @param inputVector
     * @return
     */
    private Vector<Object> trimVector(final Vector<Object> inputVector)
    {
        Vector<Object> outputVector = new Vector<Object>();
        Object obj = null;
        for (int i = 0; i < inputVector.size(); i++)
        {
            obj = inputVector.elementAt(i);
            if (obj != null)
            {
                outputVector.addElement(obj);
            }
        }
        return outputVector;

    }
    
    /**
     * Appends the non-null elements of inputVector, flattening nested vectors
     * @param inputVector
     * @param outputVector
     * @return
     */
    private Vector<Object> appendNodes(final Vector<Object> inputVector, final Vector<Object> outputVector)
    {
        Object transferObject = null;
        Vector<?> transferVector = null;
        // Nulls are dropped only at the top level. Elements inside a nested Vector are copied as
        // they are, nulls included.
        Vector<Object> v = trimVector(inputVector);
        for (int j = 0; j < v.size(); j++) {
            transferObject = v.elementAt(j);
            // Flattening goes one level deep, so a Vector nested inside a slot's Vector is added
            // as a single child.
            if (transferObject instanceof Vector<?>) {
                transferVector = (Vector<?>) transferObject;
                for (int m = 0; m < transferVector.size(); m++) {
                    outputVector.add(transferVector.elementAt(m));
                }
            } else {
                outputVector.add(transferObject);
            }
        }
        return outputVector;
    }
    
    /**
     * 
     * @param inputParent
     */
    public final void setParent(final PdsTreeNode inputParent)
    {
        this.parent = inputParent;
    }
    
    public final Vector<Object> getRequiredObjects()
    {
        return this.requiredObjects;
    }
    
    public final Vector<Object> getOptionalObjects()
    {
        return this.optionalObjects;
    }
    
    /**
     * Method does not have precondition controls
     * @param index
     * @param value
     * @param isReq
     * @return
     */
    public final Object setObject(final int index, final Object value, final boolean isReq)
    {
        Object obj = null;
        if (isReq)
        {
            // Required slots never grow here. The index must be below the current size, or
            // Vector.set throws, and the slot's previous value is returned.
            obj = this.requiredObjects.set(index, value);
        }
        else
        {
            // An index equal to the size appends one optional slot and returns null. Any larger
            // index makes set throw ArrayIndexOutOfBoundsException.
            if (index == this.optionalObjects.size())
            {
                this.optionalObjects.add(value);
            }
            else
            {
                obj = this.optionalObjects.set(index, value);
            }
        }
        return obj;
    }
    
    /**
     * Argument is dealt as a required child object
     * @param value
     * @return
     */
    protected final int setObject(final Object value)
    {
        log.debug("Into PdsTreeNode.setObject(" + value + ")");
        this.requiredObjects.add(value);
        // indexOf finds the first equal element, so a value equal to an earlier slot returns that
        // earlier index instead of the new last one. The index counts raw slots, not flattened
        // children.
        return requiredObjects.indexOf(value);
    } 
    
    
}
