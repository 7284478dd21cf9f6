package unnamed;

import java.util.Vector;

/**
 * Every getter reads a field of the wrapped SyncItem. Getter names do not match the field names;
 * for example, getCount returns data.code.
 */
public final class DataHolder implements TreeNode2 {
	private SyncItem data = null;

	public DataHolder() {
		super();
		data = new SyncItem();
	} // end constructor
	
    /**
     * Only this method recreates data when it is null; the other accessors dereference it
     * directly.
     */
    public final SyncItem getData() {
        if (data == null) {
            data = new SyncItem();
        }
        return data;
    }
    
	public final int getFormat() 			{ return data.type; 	} 
	public final DataLocation getAnchor() 	{ return data.header; 	} 
	public final Vector getEmis() 		{ return data.items;	}

	public final String getName() 	{ return data.text; 	} 
	public final int getCount() 	{ return data.code;		} 
	public final int getSize() 	{ return data.size; 	}
	
	public final long getMaxMsgSize() 	{ return data.startTime;	}
	public final long getMaxObjSize() 		{ return data.endTime;		}
	
	public final ConfigNode getMem() 		{ return data.body; 		}
	public final String getNextNonce() 		{ return data.title; 	}
	public final String getVersion() 	{ return data.url;			}
	
	public final TreeNode2 getParent() { return data.parent;} 
	
	/**
	 * Stores the argument as the parent link; real children go through insertChild.
	 */
	public final void addChild(TreeNode2 child) { data.parent = child; return; } // end addChild

	public final void insertChild(int code, TreeNode2 child) {
		data.insertChild(code, child);
	} // end insertChild

	public final void setAttribute(int code, String value) {
		data.setAttribute(code, value);
	} 

} // end class
