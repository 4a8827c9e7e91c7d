/*
 * Lists the XAdES conformance levels a signature can reach, with NONE as the result when not even
 * level B is met.
 */
package de.dalrefen.xadestoolbox.xml.signature;

public enum ComplianceLevel {
  /** No XAdES-Signature. */
  NONE,
  /** ComplianceLevel - B. */
  B,
  /** ComplianceLevel - T. */
  T,
  /** ComplianceLevel - LT. */
  LT,
  /** ComplianceLevel - LTV. */
  LTV
}
