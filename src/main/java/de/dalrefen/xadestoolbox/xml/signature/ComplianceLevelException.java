/*
 * Checked exception whose message names the XAdES requirement a signature fails; the compliance
 * checker throws one per failed rule and logs its message.
 */
package de.dalrefen.xadestoolbox.xml.signature;

public class ComplianceLevelException extends Exception {
  /**
   * Default Constructor.
   * @param message The message, why the Compliance Level can't be reached.
   */
  public ComplianceLevelException(String message) {
    super(message);
  }
}
