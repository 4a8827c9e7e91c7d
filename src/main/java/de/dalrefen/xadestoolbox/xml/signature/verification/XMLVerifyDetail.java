package de.dalrefen.xadestoolbox.xml.signature.verification;

import de.dalrefen.xadestoolbox.xml.xades.XAdESValidationCategory;
import de.dalrefen.xadestoolbox.xml.xades.XAdESValidationReason;

public class XMLVerifyDetail {

	private String explicitMessage;
	private XAdESValidationReason reason;
	private final Type type;
	
	public XMLVerifyDetail(Type type) {
		this.type = type;
	}

	public XMLVerifyDetail(Type type, XAdESValidationReason reason) {
		this(type);
		this.reason = reason;
	}
	
	public XMLVerifyDetail(Type type, XAdESValidationReason reason, String explicitMessage) {
		this(type);
		this.reason = reason;
		this.explicitMessage = explicitMessage;
	}

	/**
	 * Provides the category the current detail and therefore result belongs to.
	 * @return Category from XAdESValidationCategory
	 */
	public XAdESValidationCategory getCategory() {
		return getReason().getCategory();
	}

	/**
	 * Gives back a readable text, describing the result in detail
	 * @return The message
	 */
	public String getMessage() {
		if (explicitMessage == null)
			return getReason().getDescription();
		else
			return explicitMessage;
	}

	/**
	 * Provides the reason for results, details and statements determined at a verification step.
	 * @return The reason as enumeration {@link XAdESValidationReason}
	 */
	public XAdESValidationReason getReason() {
		if (reason == null) {
			return XAdESValidationReason.UNDEFINED_REASON;
		}
		else
			return reason;
	}
	
	/**
	 * Gives back the type (OK, ERROR, INDETERMINED)
	 * @return The type
	 */
	public Type getType() {
		return type;
	}
	
	public enum Type {
		OK("/detail#ok"),
		ERROR("/detail#error"),
		INDETERMINED("/detail#indetermined")
		;
		
		private final String definition;
		
		Type(String definition) {
			this.definition = definition;
		}
		
		private String getDefinition() {
			return definition;
		}
	}
	
	public void setMessage(String message) {
		this.explicitMessage = message;
	}
	
	public void setReason(XAdESValidationReason reason) {
		this.reason = reason;
	}
	
	@Override
	public String toString() {
		StringBuffer detail = new StringBuffer("Result ");
		detail.append(type.name());
		detail.append(" (" + type.getDefinition() + ")");
		detail.append(": " + getMessage());
		detail.append( " (" + getReason().name() + "|");
		detail.append(getReason().getDescription() + ")");
		return detail.toString();
	}
}
