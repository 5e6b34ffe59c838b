package com.inet.viewer;

/**
 * Defines constants used by the viewer.
 *
 *
 */
public interface ViewerConstants {

    byte[] magicBytes = { 0x1a, 0x58, 0x4d, 0x4c }; // Magic bytes: \032 followed by "XML"

}
