package us.elrotro.conferenceapp2.model;

/**
 * An attribute that the configuration attaches to an object (a speaker's "attributes" list). Gson
 * creates it while reading a speaker; nothing reads its values and the speaker table does not
 * store them.
 */
public class AttributeModel {
}
