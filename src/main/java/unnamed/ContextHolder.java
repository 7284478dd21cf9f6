package unnamed;

public final class ContextHolder {
	public StyleEntry context;
}
