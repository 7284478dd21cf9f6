/*
 * Node that keeps only attribute 44 as text and a single element stored by addChild and returned
 * by getParent; insertChild ignores its arguments.
 */
package unnamed;

public final class ValueHolder implements WbxmlNode {

    private WbxmlNode target;
    public String text = null;

    public final WbxmlNode getParent(){
        return target;
    }
    public final void addChild(WbxmlNode element){
        target = element;
    }
    public final void insertChild(int num , WbxmlNode data){
        //stub method
    }

    public final void setAttribute(int numb , String val){
        if(numb == 44)
            text = val;
    }
}
