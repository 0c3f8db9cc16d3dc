package soot.tagkit;

/**
 * The JML text to write above a generated pure method
 * (InspectJ's own tag, in the package its caller imports).
 */
public class GenJavaJMLForPureMethodTag implements Tag {

	private final String jmlText;

	public GenJavaJMLForPureMethodTag(String jmlText) {
		this.jmlText = jmlText;
	}

	@Override
	public String getName() {
		return "GenJavaJMLForPureMethodTag";
	}

	@Override
	public byte[] getValue() {
		// getBytes uses the platform default charset, so non-ASCII JML text can differ between
		// platforms.
		return jmlText.getBytes();
	}

}
