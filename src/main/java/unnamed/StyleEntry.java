package unnamed;

/**
 * 一个 WBXML 标记: 元素名, 代码页, 标记代码, 以及元素的全局编号 kind.
 */
public final class StyleEntry {
	public String name;
	// 标记代码
	public byte code;
	// 代码页
	public byte page;
	// 元素编号, WbxmlParser.createNode 按它建立节点
	public int kind;

	public StyleEntry(String name, int page, int code, int kind) {
		this.name = name;
		this.code = (byte) code;
		this.page = (byte) page;
		this.kind = kind;
	}

	// 带内容标志 0x40 的标记
	public final byte codeWithContent() {
		return (byte) (code | 0x40);
	}
}
