package com.zallador.caf.shared.diagnostics.loganalyzer.processor;

import com.zallador.caf.shared.diagnostics.Messages;
import com.zallador.caf.shared.diagnostics.common.SimilarityCalculator;
import com.zallador.caf.shared.diagnostics.common.SimilarityData;
import com.zallador.caf.shared.diagnostics.loganalyzer.LogAnalyzer;
import com.zallador.caf.shared.diagnostics.loganalyzer.LogAnalyzerOutputUtility;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.log4j.Event;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ComplexReport;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ComponentElement;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.EventInfo;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.MessageElement;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ProductElement;
import com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.TimestampNDCInfo;
import com.zallador.caf.shared.diagnostics.mapper.RuntimeMapper;
import com.zallador.caf.shared.diagnostics.mapper.model.ComponentInfo;
import com.zallador.caf.shared.diagnostics.mapper.model.InvolvedPartiesInfo;
import com.zallador.caf.shared.diagnostics.mapper.model.ProductInfo;
import com.zallador.caf.shared.diagnostics.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Processes the {@link Event}s into statistics about the amount of similar
 * {@link Event}s generated.
 * 
 */
public class ComplexReportStatistics implements EventProcessor
{

  /**
   * Default match threshold as a fraction, used when the constructor gets a similarity of 0; 0.8
   * means 80 percent.
   */
  private static final float SIMILARITY = 0.8f;

  private static final String UNKNOWN = Messages.getString("ComplexReportStatistics.unknown");

  /**
   * Placeholder product whose three fields all use the localized unknown text.
   */
  private static final ProductInfo PRODUCT_INFO_INFO = new ProductInfo(UNKNOWN, UNKNOWN, UNKNOWN);

  private static Logger logger = LoggerFactory.getLogger(ComplexReportStatistics.class);

  /**
   * Keyed by ComponentInfo equality; each list holds every event attributed to that component.
   */
  private Map<ComponentInfo, List<Event>> componentEvents = new HashMap<ComponentInfo, List<Event>>();

  /**
   * Keyed by product display name, so distinct products that share a display name are merged into
   * one list.
   */
  private Map<String, List<Event>> productEvents = new HashMap<String, List<Event>>();

  /**
   * One shared immutable set, so every unmapped event is filed under the same product key.
   */
  private Set<ProductInfo> productsInfoUnknown = Collections.singleton(PRODUCT_INFO_INFO);

  private String fileName;

  private long from;

  private long to;

  private String action;

  private RuntimeMapper componentMapper;

  private boolean addComponentAndProductData;

  // don't process message < severity
  private final LogAnalyzer.Severity severity;

  /**
   * Initializes this instance and enables or disables the setting of the
   * component and product information based on the
   * <code>addComponentAndProductData</code> parameter. Depending on the
   * <code>action</code> parameter specific information about the frequency of
   * messages, the impacted products and components is generated. If the
   * <code>action</code> parameter is <code>frequency</code>, the
   * <code>addComponentAndProductData</code> parameter is ignored and no
   * component and product information is included in the report.
   * 
   * @param similarity
   *          the desired similarity in percent [0,100]
   * @param fileName
   *          the name of the file from which the information was originally
   *          parsed
   * @param from
   *          the timestamp from which onwards the messages considered
   * @param to
   *          the timestamp before which the messages considered
   * @param javaArtifactMapping
   *          the file name of the Java artifact mapping file or
   *          <code>null</code> if no mapping is used
   * @param addComponentAndProductData
   *          whether or not component and product information should be
   *          included in the report
   * @param action
   *          the action with which this class is started
   * @param severity
   *          the minimum severity of the messages to report
   * @throws IllegalArgumentException
   *           is thrown if the similarity is an invalid value. It must be
   *           between 0 and 100 (both values are inclusive).
   */
  public ComplexReportStatistics(int similarity, String fileName, long from, long to, String javaArtifactMapping,
      boolean addComponentAndProductData, String action, LogAnalyzer.Severity severity)
  {
    this.from = from;
    this.to = to;
    this.fileName = fileName;
    this.action = action;
    this.severity = severity;
    // action must not be null. "frequency" turns component and product data off whatever the flag
    // says.
    if (this.action.equals("frequency"))
    {
      this.addComponentAndProductData = false;
    }
    else
    {
      this.addComponentAndProductData = addComponentAndProductData;
    }
    // Accepted range is 0 to 100 inclusive; anything else throws.
    if (similarity >= 0 && similarity <= 100)
    {
      // The field initializer for similarity runs before this body even though it is declared
      // below. So 0 keeps the default 0.8, and any other value becomes a fraction, e.g. 75 gives
      // 0.75.
      if (similarity != 0)
      {
        this.similarity = similarity / 100f;
      }
    }
    else
    {
      throw new IllegalArgumentException(
          Messages.getString("POP.101.0016.com.zallador.caf.shared.diagnostics"));
    }
    if (javaArtifactMapping != null && addComponentAndProductData)
    {
      // A failure to load the mapping file is logged and leaves componentMapper null. Construction
      // still succeeds and every event then falls back to unknown products and components.
      try
      {
        componentMapper = new RuntimeMapper(javaArtifactMapping);
      }
      catch (ParserConfigurationException e)
      {
        logger.error("ParserConfigurationException in Java Artifact mapping: " + e.getMessage(), e);
        componentMapper = null;
      }
      catch (SAXException e)
      {
        logger.error("SAXException in Java Artifact mapping: " + e.getMessage(), e);
        componentMapper = null;
      }
      catch (IOException e)
      {
        logger.error("IOException in Java Artifact mapping: " + e.getMessage(), e);
        componentMapper = null;
      }
    }
  }

  // similarity between two messages to be considered equal, as a fraction,
  // 1 means the whole string needs to be equal
  private float similarity = SIMILARITY;

  // list containing all new or re-analyzed events
  private List<ProcessedEvent> eventsToProcess = new ArrayList<ProcessedEvent>();

  // the report data is collected in this map, key is the Event.message, the
  // value is the collecting element
  private Map<String, MessageElement> reportMap = new HashMap<String, MessageElement>();

  /**
   * Only queues the event; grouping and statistics are computed in report().
   */
  @Override
  public void process(Event event)
  {
    eventsToProcess.add(new ProcessedEvent(event, false));
  }

  @Override
  public ComplexReport report()
  {
    // Must run first, because it fills reportMap, componentEvents and productEvents, which
    // everything below reads.
    processEvents();

    ComplexReport complexReport = new ComplexReport();
    fillComponentAndProductData(complexReport);

    String description = Messages.getString("ComplexReportStatistics.ComplexReportDescription");
    complexReport.setDescription(description);
    complexReport.setFileName(fileName);
    complexReport.setFrom(from);
    complexReport.setTo(to);
    complexReport.setName(this.getClass().getSimpleName());
    int count = 0;

    complexReport.getMessageReport().setDescription(Messages.getString("ComplexReportStatistics.MessageReportDescription"));
    String messageReportName = complexReport.getMessageReport().getClass().getSimpleName();
    complexReport.getMessageReport().setName(messageReportName);

    // HashMap order is unspecified, so which element gets which number is too. Only elements that
    // pass the severity filter are counted, giving names 1, 2, 3 without gaps.
    for (MessageElement messageBasedElement : reportMap.values())
    {
      // The type holds the level string of the event that started the group; compareTo follows the
      // declaration order of Severity.
      LogAnalyzer.Severity messageSeverity = LogAnalyzer.Severity.valueOf(messageBasedElement.getType());
      if (messageSeverity != null && messageSeverity.compareTo(severity) >= 0)
      {
        count++;
        String name = String.valueOf(count);
        messageBasedElement.setName(name);
        List<TimestampNDCInfo> timestamps = messageBasedElement.getTimestampNDC();
        List<Long> longTimestamps = new ArrayList<Long>();
        // Each element has at least one timestamp, because addReportData adds one for every match,
        // so get(0) below always finds one. The strings are parsed as decimal longs and sorted
        // numerically to give first and last occurrence.
        for (TimestampNDCInfo time : timestamps)
        {
          Long value = new Long(time.getTimestamp());
          longTimestamps.add(value);
        }
        // now find out which is the first and the last event with this message
        Collections.sort(longTimestamps);
        messageBasedElement.setFirstOccurance(longTimestamps.get(0)
            .longValue());
        messageBasedElement.setLastOccurance(longTimestamps.get(longTimestamps.size() - 1)
            .longValue());
        complexReport.getMessageReport()
            .getMessageElement()
            .add(messageBasedElement);
      }
    }
    // "all" produces all three outputs. Any other action value produces none of them, but the
    // report is still returned.
    if (action.equals("all") || action.equals("frequency"))
    {
      LogAnalyzerOutputUtility.reportMessageReportStatistics(complexReport);
    }
    if (action.equals("all") || action.equals("component"))
    {
      LogAnalyzerOutputUtility.reportComponentStatistics(complexReport);
    }
    if (action.equals("all") || action.equals("product"))
    {
      LogAnalyzerOutputUtility.reportProductStatistics(complexReport);
    }
    return complexReport;
  }

  /**
   * Finds the products and components involved with the <code>event</code>.
   * Additionally, it adds the event to stored events related to the products
   * and components.
   * 
   * @param event
   * @return the products and components involved with the <code>event</code>
   */
  private InvolvedPartiesInfo processEventForComponentAndProductStatistic(Event event)
  {
    InvolvedPartiesInfo involvedParties = null;
    // A non-empty throwable is preferred for mapping; otherwise the logger name is mapped as a
    // full class name.
    if (componentMapper != null && addComponentAndProductData)
    {
      // determine involved products and components based on throwable
      if (event.getThrowable() != null && event.getThrowable().length() != 0)
      {
        involvedParties = componentMapper.determineInvolvedParties(event.getThrowable());
      }
      else
      {
        involvedParties = componentMapper.determineInvolvedPartiesByFullClassName(event.getLogger());
      }
    }
    else
    {
      // Without a mapper, every event goes to the single unknown product and to no component.
      Set<ProductInfo> products = productsInfoUnknown;
      Set<ComponentInfo> components = Collections.<ComponentInfo>emptySet();
      involvedParties = new InvolvedPartiesInfo(products, components);
    }

    determineComponentsAndProducts(event, involvedParties);

    return involvedParties;
  }

  /**
   * Adds the event to the event lists of the products and components and also
   * makes sure that products and components that haven't been handled before
   * are added to the map.
   * 
   * @param event
   * @param involvedParties
   */
  private void determineComponentsAndProducts(Event event, InvolvedPartiesInfo involvedParties)
  {
    Set<ComponentInfo> determineComponentIds = involvedParties.getComponents();
    Set<ProductInfo> determineProductIds = involvedParties.getProducts();

    for (ComponentInfo component : determineComponentIds)
    {
      List<Event> list = componentEvents.get(component);
      if (list == null)
      {
        list = new ArrayList<Event>();
        componentEvents.put(component, list);
      }
      list.add(event);
    }
    for (ProductInfo product : determineProductIds)
    {
      List<Event> list = productEvents.get(product.getDisplayName());
      if (list == null)
      {
        list = new ArrayList<Event>();
        productEvents.put(product.getDisplayName(), list);
      }
      list.add(event);
    }
  }

  private void processEvents()
  {
    // Every event, grouped or not, is added to the component and product statistics.
    for (ProcessedEvent processEvent : eventsToProcess)
    {
      Event event = processEvent.getEvent();
      InvolvedPartiesInfo involvedParties = processEventForComponentAndProductStatistic(event);

      // Grouping is greedy in input order: the earliest event not yet taken becomes the key of a
      // new group.
      if (!processEvent.isUsed())
      {
        // add to the list of Events to report, try to do normalization also on
        // this event and use it as a report String
        String[] tokens = SimilarityCalculator.tokenizeMessage(event.getMessage());

        // now process the events in the event list that have not yet been used,
        // we also need to process the current event
        calculateSimilarMessages(event, involvedParties, tokens);
      }
    }
  }

  /**
   * Calculate the similar messages and add them to the List that will be
   * eventually used for the report. Each unused event similar to
   * <code>event</code> is marked as used and reported under
   * <code>event</code>.
   * 
   * @param event
   *          the {@link Event} to process
   * @param involvedParties
   * @param tokens
   *          the tokenized representation of <code>event</code>
   */
  private void calculateSimilarMessages(Event event, InvolvedPartiesInfo involvedParties, String[] tokens)
  {
    // Scans the whole list, including the event itself, so one pass over n events can make up to n
    // squared comparisons. Events taken by an earlier group are skipped.
    for (ProcessedEvent comparisonProcessEvent : eventsToProcess)
    {
      Event comparisonEvent = comparisonProcessEvent.getEvent();
      if (!comparisonProcessEvent.isUsed())
      {
        // check if the messages are similar within the set similarity limit
        SimilarityData similarityData = SimilarityCalculator.calculateSimilarity(tokens, comparisonEvent.getMessage(),
            similarity);

        if (similarityData.isSimilar())
        {
          // Marking the event used keeps it out of every later group. The group is recorded with
          // the first event's involved parties, not those of the event being compared.
          comparisonProcessEvent.setUsed(true);
          // add comparison to report data
          addReportData(event, similarityData.getMessageSimilarity(), comparisonEvent.getTimestamp()
              .toString(), comparisonEvent.getNDC(), involvedParties);
        }
      }
    }
  }

  /**
   * Adds data to the report
   * 
   * @param event
   *          the {@link Event} to add
   * @param similarity
   *          the similarity between this event and another one
   * @param timestamp
   *          the time when the other event was logged
   * @param ndc
   *          the NDC value of the other event
   */
  private void addReportData(Event event, float similarity, String timestamp, String ndc,
      InvolvedPartiesInfo involvedParties)
  {
    // look up the element already collected for this event's message
    MessageElement messageBasedElement = reportMap.get(event.getMessage());
    // convert similarity percentage format from 0 to 100 and round the number
    // to an integer
    int percentage = round(similarity);
    // check whether the similarity does not exist, then we create it
    if (messageBasedElement == null)
    {
      // The first match for a message key fixes the stack trace, component and product data, and
      // type, all taken from the event that starts the group.
      messageBasedElement = new MessageElement();
      messageBasedElement.setStacktrace(event.getThrowable());

      setComponentAndProductData(event, messageBasedElement, involvedParties);

      String message = getMessage(event);
      // always convert the message to trimmed version
      messageBasedElement.setMessage(message.trim());
      messageBasedElement.setPercentage(percentage);
      // the severity will be added to the data model for this message itself
      // (for each message)
      // we need the severity because we want to print only the level which is
      // higher of the argument -
      // it is the new level
      messageBasedElement.setType(event.getLevel());
      // The key is the untrimmed message, so messages that differ only in surrounding whitespace
      // get separate elements even though both store trimmed text.
      reportMap.put(event.getMessage(), messageBasedElement);

    }
    else
    // change the similarity to a lower value
    if (messageBasedElement.getPercentage() > percentage)
    {
      // The element keeps the lowest similarity seen; e.g. matches at 0.95 and then 0.834 leave
      // 83.
      messageBasedElement.setPercentage(percentage);

      String message = getMessage(event);
      // always convert the message to trimmed version
      messageBasedElement.setMessage(message.trim());
    }
    // add the date and the NDC to the element list
    TimestampNDCInfo tsNDCInfo = new TimestampNDCInfo();
    // Each matched event adds one timestamp and NDC entry and raises the count by one.
    tsNDCInfo.setNdc(ndc);
    tsNDCInfo.setTimestamp(timestamp);
    messageBasedElement.getTimestampNDC()
        .add(tsNDCInfo);
    // increase the counter for the elements
    messageBasedElement.setCount(messageBasedElement.getCount() + 1);
  }

  /**
   * Gets the message from the event. If the message String is empty or null,
   * the throwable data is used and if this is not found then also, the last
   * possibility will be used - the logger
   * 
   * @param event
   *          the log4j event
   * @return a short error message if available
   */
  private String getMessage(Event event)
  {
    // Fallback order: the message if it is not blank, then the throwable's class name, then the
    // logger name, then the level string.
    String message = null;
    // if the message is available, then set the message as a fallback method if
    // the throwable is not available
    if (StringUtils.notEmptyTrimmed(event.getMessage()))
    {
      message = event.getMessage();
    }
    else
    // throwable method to set the message
    if (StringUtils.notEmptyTrimmed(event.getThrowable()))
    {
      // Only the first line of the stack trace is used.
      ArrayList<String> lineTokens = StringUtils.splitOnNewLine(event.getThrowable());
      // get the only the throwable class name, not the entire error message
      String firstLine = lineTokens.get(0);
      // Example: "java.io.IOException: disk full" gives first token "java.io.IOException:". The
      // last dotted part is "IOException:", and removing the colon leaves "IOException".
      String[] firstLineTokens = firstLine.split(" ");
      String[] exceptionTokens = firstLineTokens[0].split("\\.");
      // get the last element from the exception token array
      // which corresponds to the Throwable name
      int exceptionClassNameIndex = exceptionTokens.length - 1;

      message = exceptionTokens[exceptionClassNameIndex].replaceAll(":", "");

    }
    else
    // last method to set the message
    if (StringUtils.notEmptyTrimmed(event.getLogger()))
    {
      message = event.getLogger();
    }
    else
    {
      message = event.getLevel();
    }
    return message;
  }

  private void setComponentAndProductData(Event event, MessageElement messageBasedElement,
      InvolvedPartiesInfo involvedParties)
  {

    if (componentMapper != null)
    {
      // determine involved products and components based on throwable
      Set<ComponentInfo> determineComponentsId = involvedParties.getComponents();
      // An empty component set is recorded as one unknown placeholder with componentPresent false.
      if (determineComponentsId.size() == 0)
      {
        // no known component ids, therefore the component is not present
        // and we map everything to the unknown keyword
        com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ComponentInfo ciUnknown = new com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ComponentInfo();
        ciUnknown.setName(UNKNOWN);
        ciUnknown.setRelativePath(UNKNOWN);
        messageBasedElement.getComponentInfo()
            .add(ciUnknown);
        messageBasedElement.setComponentPresent(false);
      }
      else
      {
        // at least one component is present in the package
        messageBasedElement.setComponentPresent(true);
        for (ComponentInfo component : determineComponentsId)
        {
          com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ComponentInfo ci = new com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ComponentInfo();
          ci.setName(component.getFileName());
          ci.setRelativePath(component.getRelativePath());
          ci.setBuildNumber(component.getBuildNumber());
          messageBasedElement.getComponentInfo()
              .add(ci);
        }
      }
      // determine involved products based on throwable
      Set<ProductInfo> determineProductsId = involvedParties.getProducts();
      if (determineProductsId.size() == 0)
      {
        messageBasedElement.setProductPresent(false);
        com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ProductInfo pi = new com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ProductInfo();
        pi.setName(UNKNOWN);
        pi.setBuildNumber(UNKNOWN);
        messageBasedElement.getProductInfo()
            .add(pi);
      }
      else
      {
        // products count as present only if at least one is not unknown
        boolean hasKnownProducts = false;
        // productPresent is true only if some display name differs from the unknown text. A set
        // holding only the placeholder product counts as absent.
        for (ProductInfo product : determineProductsId)
        {
          if (!product.getDisplayName()
              .equals(UNKNOWN))
          {
            hasKnownProducts = true;
          }
          com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ProductInfo pi = new com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ProductInfo();
          pi.setName(product.getDisplayName());
          pi.setBuildNumber(product.getVersion());
          messageBasedElement.getProductInfo()
              .add(pi);
        }
        messageBasedElement.setProductPresent(hasKnownProducts);
      }
    }
    else
    {
      // map everything to the unknown keyword
      messageBasedElement.setComponentPresent(false);
      messageBasedElement.setProductPresent(false);
      com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ComponentInfo ciUnknown = new com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ComponentInfo();
      ciUnknown.setName(UNKNOWN);
      ciUnknown.setRelativePath(UNKNOWN);
      messageBasedElement.getComponentInfo()
          .add(ciUnknown);
      com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ProductInfo piUnknown = new com.zallador.caf.shared.diagnostics.loganalyzer.model.messagebased.ProductInfo();
      messageBasedElement.getProductInfo()
          .add(piUnknown);
    }
  }

  /**
   * Converts the similarity parameter to a percentage and also rounds it to an
   * int value.
   * 
   * @param similarity
   *          the parameter to round
   * @return an integer percentage
   */
  private int round(float similarity)
  {
    // Example: 0.876f becomes 87.6 and rounds to 88.
    return Math.round(similarity * 100f);
  }

  private void fillComponentAndProductData(ComplexReport complexReport)
  {
    String componentDescription = Messages.getString("ComplexReportStatistics.ComponentDescription");
    final Set<ComponentInfo> componentKeySet = componentEvents.keySet();
    complexReport.getComponentReport()
        .setDescription(componentDescription);
    String componentReportName = complexReport.getComponentReport()
        .getClass()
        .getSimpleName();
    complexReport.getComponentReport()
        .setName(componentReportName);
    // Only FATAL, ERROR and WARN are counted separately, while value is the total list size. So 5
    // events with 1 ERROR and 4 INFO give value 5 with counts 0, 1 and 0.
    for (ComponentInfo component : componentKeySet)
    {
      List<Event> list = componentEvents.get(component);
      int countFatals = 0;
      int countErrors = 0;
      int countWarns = 0;
      for (Event event : list)
      {
        if (Level.FATAL.toString()
            .equals(event.getLevel()))
        {
          countFatals++;
        }
        else
        if (Level.ERROR.toString()
            .equals(event.getLevel()))
        {
          countErrors++;
        }
        else
        if (Level.WARN.toString()
            .equals(event.getLevel()))
        {
          countWarns++;
        }
      }
      ComponentElement componentEventElement = new ComponentElement();
      componentEventElement.setName(component.getFileName());
      componentEventElement.setRelativePath(component.getRelativePath());
      componentEventElement.setValue(list.size());

      EventInfo componentEventInfoWarn = new EventInfo();
      componentEventInfoWarn.setName(Level.WARN.toString());
      componentEventInfoWarn.setValue(countWarns);
      EventInfo componentEventInfoError = new EventInfo();
      componentEventInfoError.setName(Level.ERROR.toString());
      componentEventInfoError.setValue(countErrors);
      EventInfo componentEventInfoFatal = new EventInfo();
      componentEventInfoFatal.setName(Level.FATAL.toString());
      componentEventInfoFatal.setValue(countFatals);

      // The entries are always added in the order WARN, ERROR, FATAL.
      componentEventElement.getComponentInfo()
          .add(componentEventInfoWarn);
      componentEventElement.getComponentInfo()
          .add(componentEventInfoError);
      componentEventElement.getComponentInfo()
          .add(componentEventInfoFatal);
      complexReport.getComponentReport()
          .getComponentElement()
          .add(componentEventElement);
    }

    final Set<String> productKeySet = productEvents.keySet();
    String productDescription = Messages.getString("ComplexReportStatistics.ProductDescription");
    complexReport.getProductReport()
        .setDescription(productDescription);
    String productReportName = complexReport.getProductReport()
        .getClass()
        .getSimpleName();
    complexReport.getProductReport()
        .setName(productReportName);
    // Each product key is a display name, which is also used directly as the element name.
    for (String product : productKeySet)
    {
      List<Event> list = productEvents.get(product);
      int countFatals = 0;
      int countErrors = 0;
      int countWarns = 0;
      for (Event event : list)
      {
        if (Level.FATAL.toString()
            .equals(event.getLevel()))
        {
          countFatals++;
        }
        else
        if (Level.ERROR.toString()
            .equals(event.getLevel()))
        {
          countErrors++;
        }
        else
        if (Level.WARN.toString()
            .equals(event.getLevel()))
        {
          countWarns++;
        }
      }
      ProductElement productEventElement = new ProductElement();
      productEventElement.setName(product);
      productEventElement.setValue(list.size());

      EventInfo componentEventInfoWarn = new EventInfo();
      componentEventInfoWarn.setName(Level.WARN.toString());
      componentEventInfoWarn.setValue(countWarns);
      EventInfo componentEventInfoError = new EventInfo();
      componentEventInfoError.setName(Level.ERROR.toString());
      componentEventInfoError.setValue(countErrors);
      EventInfo componentEventInfoFatal = new EventInfo();
      componentEventInfoFatal.setName(Level.FATAL.toString());
      componentEventInfoFatal.setValue(countFatals);

      productEventElement.getProductInfo()
          .add(componentEventInfoWarn);
      productEventElement.getProductInfo()
          .add(componentEventInfoError);
      productEventElement.getProductInfo()
          .add(componentEventInfoFatal);

      complexReport.getProductReport()
          .getProductElement()
          .add(productEventElement);
    }
  }

  /**
   * Links a {@link Event} with a flag whether is has already been used.
   */
  private static class ProcessedEvent
  {

    private Event event;

    /**
     * Set once an event joins a group. It is never reset, so each event is reported under at most
     * one message.
     */
    private boolean isUsed;

    public ProcessedEvent(Event event, boolean isUsed)
    {
      this.event = event;
      this.isUsed = isUsed;
    }

    public Event getEvent()
    {
      return event;
    }

    public boolean isUsed()
    {
      return isUsed;
    }

    public void setUsed(boolean isUsed)
    {
      this.isUsed = isUsed;
    }
  }
}
