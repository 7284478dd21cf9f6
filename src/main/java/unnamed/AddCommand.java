package unnamed;

/**
 * Fixed title "Add" and kind 0.
 */
public final class AddCommand extends FormItem
{
	public final int getKind()
	{
		return 0;
	}

	public final String getTitle()
	{
		return "Add";
	}	
}
