/*
 * A form item whose kind is always 77 and whose title is "Replace".
 */
package unnamed;

public final class ReplaceCommand extends FormItem
{		
	public final int getKind()
	{
		return 77;
	}

	public final String getTitle()
	{
		return "Replace";
	}	
}
