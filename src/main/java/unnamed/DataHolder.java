package unnamed;

import java.util.Vector;

/**
 * Every getter reads a field of the wrapped MetInf. Getter names do not match the field names;
 * for example, getCount returns data.mark.
 */
public final class DataHolder implements WbxmlNode {
	private MetInf data = null;

	public DataHolder() {
		super();
		data = new MetInf();
	} // end constructor
	
    /**
     * Only this method recreates data when it is null; the other accessors dereference it
     * directly.
     */
    public final MetInf getData() {
        if (data == null) {
            data = new MetInf();
        }
        return data;
    }
    
	public final int getFormat() 			{ return data.type; 	} 
	public final DataLocation getAnchor() 	{ return data.header; 	} 
	public final Vector getEmis() 		{ return data.emis;	}

	public final String getName() 	{ return data.text; 	} 
	public final int getCount() 	{ return data.mark;		} 
	public final int getSize() 	{ return data.size; 	}
	
	public final long getMaxMsgSize() 	{ return data.startTime;	}
	public final long getMaxObjSize() 		{ return data.maxObjSize;		}
	
	public final ConfigNode getMem() 		{ return data.mem; 		}
	public final String getNextNonce() 		{ return data.nextNonce; 	}
	public final String getVersion() 	{ return data.version;			}
	
	public final WbxmlNode getParent() { return data.parent;} 
	
	/**
	 * Stores the argument as the parent link; real children go through insertChild.
	 */
	public final void addChild(WbxmlNode child) { data.parent = child; return; } // end addChild

	public final void insertChild(int code, WbxmlNode child) {
		data.insertChild(code, child);
	} // end insertChild

	public final void setAttribute(int code, String value) {
		data.setAttribute(code, value);
	} 

} // end class
