package unnamed;

public final class ValueHolder implements TreeNode2 {

    private TreeNode2 target;
    public String text = null;

    public final TreeNode2 getParent(){
        return target;
    }
    public final void addChild(TreeNode2 element){
        target = element;
    }
    public final void insertChild(int num , TreeNode2 data){
        //stub method
    }

    public final void setAttribute(int numb , String val){
        if(numb == 44)
            text = val;
    }
}
