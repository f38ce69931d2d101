/*
 * Models a task data definition as a JAXB-bound object tree and converts it to and from XML. The
 * root holds a documentTypes list and a taskData list of fields, and each document type carries a
 * docRef, a type and its own fields. Both conversions build a JAXBUtil from the class set in
 * getJaxbClasses and set the thread's saved context class loader again when done. When JAXB fails,
 * both log the error and return null. A field holds either a type or a docRef, and its setters
 * keep the two exclusive.
 */
package com.zallador.caf.shared.task.core.model;

import com.talrero.caf.common.parse.xml.JAXBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlType
@XmlRootElement(name = "taskDataDefinition")
public class TaskDataDefTable
{
    private static final Logger logger = LoggerFactory.getLogger(TaskDataDefTable.class);

    /**
     * Starts as an empty holder; getDocTypesInternal recreates it if it is null.
     */
    @XmlElement(name = "documentTypes")
    private DocumentTypesType docTypes = new DocumentTypesType();
    
    @XmlElement
    private TaskData taskData = new TaskData();
    
    protected final static String BlankDisplayTableElement = "<taskDataDefinition><documentTypes/><taskData><field/></taskData></taskDataDefinition>";
    
    /**
     * Lists the classes JAXB binds for the whole tree. toXml and fromXml both build their context
     * from this array, so a new nested type used in the XML has to be listed here.
     */
    public static Class[] getJaxbClasses()
    {
        return new Class[] {
            TaskDataDefTable.class,
            DocumentTypesType.class,
            DocumentType.class,
            TaskData.class,
            Field.class
        };
    }

    public TaskData getTaskData() {
        return taskData;
    }
    
    /**
     * Returns a read-only view of the live list, so callers see later additions but must go
     * through addDocType to change it.
     */
    public List<DocumentType> getDocTypes()
    {
        return Collections.unmodifiableList(getDocTypesInternal());
    }
    
    private List<DocumentType> getDocTypesInternal() {
        
        if(null == docTypes) {
            docTypes = new DocumentTypesType();
        }
                
        return docTypes.getDocumentTypes();
    }

    /**
     * Linear search that returns the first document type whose docRef equals the argument, or null
     * when none matches.
     */
    public DocumentType getDocType(String docType)
    {
        for(DocumentType each : getDocTypes()) {
            if(each.getDocRef().equals(docType)) {
                return each;
            }
        }
        
        return null;
    }
    
    public TaskDataDefTable addTaskDataField(Field field) {
        getTaskData().addField(field);
        return this;
    }
    
    /**
     * Skips a document type whose docRef is already present and still returns this for chaining.
     * For example, adding two entries with docRef inv keeps only the first.
     */
    public TaskDataDefTable addDocType(DocumentType doctype){
        if(getDocType(doctype.getDocRef()) == null) {
            this.docTypes.add(doctype);
        }
        
        return this;
    }
    
    public String toXml()
    {
        return toXml(this);
    }
    
    /**
     * Marshals with a JAXBUtil built from getJaxbClasses. On JAXBException it logs and returns
     * null instead of throwing, so callers must check for null.
     */
    public static String toXml(TaskDataDefTable table)
    {
        final JAXBUtil jaxb = JAXBUtil.getInstance(TaskDataDefTable.getJaxbClasses());
        final ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try
        {
            return jaxb.marshal(table);
        }
        catch (final JAXBException e)
        {
            logger.error("Failed to parse table.");
            return null;
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(cl);
        }
    }
    
    /**
     * Unmarshals the string and casts the result to this class; a JAXBException gives a logged
     * null.
     */
    public static TaskDataDefTable fromXml(String xmlString) {
        final JAXBUtil jaxb = JAXBUtil.getInstance(TaskDataDefTable.getJaxbClasses());
        final ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try
        {
            Object tt = jaxb.unmarshal(xmlString);
            return (TaskDataDefTable)tt;
        }
        catch (final JAXBException e)
        {
            logger.error("Failed to parse table.");
            return null;
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(cl);
        }
    }
    
    /**
     * Wraps the document type list; inside documentTypes, each entry is bound to a displayField
     * element.
     */
    @XmlType
    @XmlRootElement(name = "documentTypes")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class DocumentTypesType
    {
        @XmlElement(name = "displayField")
        private List<DocumentType> docTypes = new ArrayList<>();
        
        public List<DocumentType> getDocumentTypes()
        {
            return docTypes;
        }
        
        public void add(DocumentType obj) {
            docTypes.add(obj);
        }
        
        public void remove(DocumentType obj) {
            docTypes.remove(obj);
        }        
    }
    
    /**
     * Holds the top-level task data fields, each bound to a field element. setFields stores the
     * given list reference.
     */
    @XmlType
    @XmlRootElement(name = "taskData")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class TaskData{
        @XmlElement(name="field")
        List<Field> fields = new ArrayList<>();

        
        public List<Field> getFields() {
            return fields;
        }
        public void setFields(List<Field> fields) {
            this.fields = fields;
        }
        
        public void addField(Field field) {
            this.fields.add(field);
        }
    }
    
    /**
     * Jaxb class for documentRef element
     */
    @XmlType
    @XmlRootElement(name = "documentRef")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class DocumentType{

        @XmlElement
        private String docRef = null;
        
        @XmlElement
        private String type = null;
        
        @XmlElement(name="field")
        private List<Field> fields = new ArrayList<>();
        
        public DocumentType(){
            
        }
        public DocumentType(String docRef, String docClass) {
            this.docRef = docRef;
            this.type = docClass;
        }
        
        public String getDocRef() {
            return docRef;
        }
        public void setDocRef(String value){
            docRef = value;
        }
        public String getType() {
            return type;
        }
        public void setType(String value){
            type = value;
        }
        
        public List<Field> getFields() {
            return fields;
        }

        public void setFields(List<Field> fields) {
            this.fields = fields;
        }

        /**
         * Ignores a null field and returns this so calls can be chained.
         */
        public DocumentType addField(Field field) {
            
            if(field != null) {
                this.fields.add(field); 
            }
            
            return this;
        }
    }
    
    /**
     * Jaxb class for field element
     */
    @XmlType
    @XmlRootElement
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Field
    {
        /**
         * Field access means JAXB sets these members directly, so unmarshalled XML can carry both
         * type and docRef; only the setters keep them exclusive.
         */
        @XmlAttribute
        private String name = null;
        
        @XmlAttribute
        private String type = null; 
        
        @XmlAttribute
        private String docRef = null;
        
        @XmlAttribute
        private boolean input = false;
        
        @XmlAttribute
        private boolean output = false;
        
        @XmlAttribute
        private boolean array = false;
        
        public Field(){
            
        }
        
        public Field(String name,String type,String docRef){
            this(name, type, docRef, false,false,false);
            
        }
        
        /**
         * The setters run in this order, so when both type and docRef are given, docRef wins. For
         * example, new Field("a", "string", "doc1") first sets type to string, then setDocRef
         * clears it, leaving type null and docRef doc1.
         */
        public Field(String name,String type,String docRef,boolean isInput,boolean isOutput,boolean isArray){
            setName(name);
            setType(type);
            setDocRef(docRef);
            setInput(isInput);
            setOutput(isOutput);
            setArray(isArray);
        }
        
        /**
         * True whenever docRef is non-null, even if JAXB has also filled type.
         */
        public boolean isDocRef() {
            return docRef != null;
        }
        
        public String getName() {
            return name;
        }
        
        public Field setName(String name) {
            this.name = name;
            return this;
        }
        
        public String getType() {
            return type;
        }
        
        /**
         * A non-null type clears docRef; passing null leaves docRef as it was.
         */
        public Field setType(String type) {
            this.type = type;
            
            if(type != null)
                this.docRef = null;
            
            return this;
        }
        
        public String getDocRef() {
            return docRef;
        }
        
        public Field setDocRef(String docRef) {
            this.docRef = docRef;
            
            if(docRef != null)
                this.type = null;
            
            return this;
        }
        
        public boolean isArray() {
            return array;
        }
        
        public Field setArray(boolean array) {
            this.array = array;
            return this;
        }
        
        public boolean isInput() {
            return input;
        }
        
        public Field setInput(boolean input) {
            this.input = input;
            return this;
        }
        
        public boolean isOutput() {
            return output;
        }
        
        public Field setOutput(boolean output) {
            this.output = output;
            return this;
        }
    }


}
