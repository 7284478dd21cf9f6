package unnamed;

import dadi.aouu.MIDletAouu;

/**
 *业务树菜单项
 */
public final class BusinessMenuScreen extends ListPage {
    //menuInfo为菜单项告示信息
	public TreeNode menuInfo;
	
	/**
	 * menuInfo must be non-null. Its "name" becomes the tab title and its "note" is wrapped text,
	 * 10 px in from each side with 8 px more held back.
	 */
	public BusinessMenuScreen(TreeNode menuInfo)
	{
		super("cmservice1", "移动业务");
		currentTab = 0;
		this.menuInfo = menuInfo;
		addTab(this.menuInfo.getAttribute("name"));
		setOptionsText("办理业务");
		TextLabel note = new TextLabel(this.menuInfo.getAttribute("note"));
		note.x = 10;
		note.setMaxWidth(BaseScreen.getCanvasWidth() - 2 * note.x - 8);
		note.setWrap(true);
		addItem(note);
	} // end constructor
	
	/**
	 * "return" goes back to parent and resets this screen; "options" opens the form with this
	 * screen as its parent. Other commands are ignored, and command must be non-null.
	 */
	public final void showMessage(String command)
	{
		if(command.equals("return")){
			MIDletAouu.setScreen(parent);
			reset();
		}else if(command.equals("options")){
			BusinessFormPage view = new BusinessFormPage(menuInfo);
			view.parent = this;
			MIDletAouu.setScreen(view);
		}
	} // end showMessage
	
} // end class
