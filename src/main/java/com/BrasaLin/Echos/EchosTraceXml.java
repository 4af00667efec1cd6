/*
 * Builds and reads small XML documents that describe one gather of trace data, and uses them to
 * reach and read the trace data itself. Writing takes a file record, or loose values, and emits a
 * single root element whose attributes carry survey, gather, line, sample-format and trace-count
 * values. Reading parses such a header either into a plain TraceHeader or, after loading the
 * native library and opening the survey, into a trace file for the matching gather. Other methods
 * map the ComponentRegistry's channels onto gather header slots and fill Ensemble traces with
 * header values and samples, or read traces by id from an opened trace file. Element and attribute
 * names come from the string table built once in the static initializer, and most methods record
 * failures with ExceptionMonitor before rethrowing.
 */
package com.BrasaLin.Echos;

import com.PecosCore.Data.Column_Abstract;
import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Tools.Tools_XML;

import com.BrasaLin.Seismic.Echos.ComponentRegistry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EchosTraceXml
{
    /**
     * Shared table of element names, attribute names and error texts, filled only by the static
     * initializer; every method indexes into it, so it must be complete before any method runs.
     */
    private static final String[] lookupStrings;
    /**
     * The public name constants below are copied from fixed slots of the string table at class
     * initialization, so they always hold the same text the parsers look up.
     */
    public static final String ATTR_LINE_NAME;
    public static final String ATTR_SURVEY_NAME;
    public static final String ATTR_TRACE_INDEX;
    public static final String ATTR_GATHER_ID;
    public static final String TRACE_ELEMENT;
    public static final String ATTR_SAMPLE_FORMAT;
    public static final String ATTR_SURVEY_ID;
    
    /**
     * Pulls the gather id, line name and trace count from the record and hands them, with the
     * caller's survey values, to buildTraceXml; a null record fails on the first getter.
     */
    public static String toXmlString(final XtParadigmFileRec gatherRec, final String surveyId, final String surveyName, final int sampleFormat) throws Exception {
        try {
            final long gatherId = gatherRec.getGatherId();
            final String lineName = gatherRec.getLineName();
            final int numTraces = gatherRec.getNumTraces();
            final String xmlStr = buildTraceXml(gatherId, lineName, surveyId, surveyName, numTraces, sampleFormat);
            return xmlStr;
        }
        catch (Exception excp) {
            // The exception is recorded centrally and then rethrown unchanged, so callers still
            // see the original failure.
            ExceptionMonitor.add(excp);
            throw excp;
        }
    }
    
    /**
     * Creates a new document with one root element and six attributes, numbers rendered in decimal
     * by Long.toString or Integer.toString; for example gatherId 1205 becomes the attribute text
     * "1205".
     */
    public static String buildTraceXml(final long gatherId, final String lineName, final String surveyId, final String surveyName, final int numTraces, final int sampleFormat) throws Exception {
        try {
            final Document rootDoc = Tools_XML.createDocument();
            final Element traceRoot = rootDoc.createElement(EchosTraceXml.lookupStrings[13]);
            rootDoc.appendChild(traceRoot);
            traceRoot.setAttribute(EchosTraceXml.lookupStrings[36], surveyId);
            traceRoot.setAttribute(EchosTraceXml.lookupStrings[43], surveyName);
            traceRoot.setAttribute(EchosTraceXml.lookupStrings[22], Long.toString(gatherId));
            traceRoot.setAttribute(EchosTraceXml.lookupStrings[19], lineName);
            traceRoot.setAttribute(EchosTraceXml.lookupStrings[6], Integer.toString(sampleFormat));
            traceRoot.setAttribute(EchosTraceXml.lookupStrings[27], Integer.toString(numTraces));
            // Serialization happens only after every attribute is set, so the string always
            // reflects the full element.
            final String xmlStr = Tools_XML.writeDocumentToString(rootDoc);
            return xmlStr;
        }
        catch (Exception excp) {
            ExceptionMonitor.add(excp);
            throw excp;
        }
    }
    
    /**
     * Unlike the other parsers this never throws: any failure is recorded and the returned
     * TraceHeader keeps whatever values its constructor gave it.
     */
    public static TraceHeader parseTraceHeader(final String xmlHeader) {
        TraceHeader toReturn = new TraceHeader();
        try {
            final Document rootDoc = Tools_XML.readDocumentFromString(xmlHeader);
            Element traceElement = null;
            // Only direct children of the document are scanned, so a matching element nested
            // deeper is not found.
            if (rootDoc.hasChildNodes()) {
                final NodeList rootNodes = rootDoc.getChildNodes();
                for (int i = 0, len = rootNodes.getLength(); i < len; ++i) {
                    final Node child = rootNodes.item(i);
                    if (child instanceof Element) {
                        final Element el = (Element)child;
                        // the last matching element wins
                        if (el.getNodeName().equals(EchosTraceXml.lookupStrings[31])) {
                            traceElement = el;
                        }
                    }
                }
            }
            // With no matching top-level element there is nothing to read, so parsing stops before
            // any attribute is looked up.
            if (traceElement == null) {
                throw new Exception(EchosTraceXml.lookupStrings[20]);
            }
            String surveyId = "";
            String surveyName = "";
            String gatherIdString = "";
            String lineName = "";
            String sampleFormatString = "";
            String traceIndexString = "";
            // Trace index defaults to -1 and stays there when its attribute is absent, because it
            // is the only optional attribute; the others throw when missing.
            int traceIndex = -1;
            int sampleFormat = 0;
            long gatherId = 0L;
            if (traceElement.hasAttribute(EchosTraceXml.lookupStrings[38])) {
                surveyId = traceElement.getAttribute(EchosTraceXml.lookupStrings[38]);
            }
            else {
                throw new Exception(EchosTraceXml.lookupStrings[8]);
            }
            if (traceElement.hasAttribute(EchosTraceXml.lookupStrings[14])) {
                surveyName = traceElement.getAttribute(EchosTraceXml.lookupStrings[14]);
            }
            else {
                throw new Exception(EchosTraceXml.lookupStrings[42]);
            }
            if (traceElement.hasAttribute(EchosTraceXml.lookupStrings[46])) {
                sampleFormatString = traceElement.getAttribute(EchosTraceXml.lookupStrings[46]);
            }
            else {
                throw new Exception(EchosTraceXml.lookupStrings[32]);
            }
            // A present but non-numeric trace index makes Integer.parseInt throw, which lands in
            // the catch below like any missing attribute.
            if (traceElement.hasAttribute(EchosTraceXml.lookupStrings[15])) {
                traceIndexString = traceElement.getAttribute(EchosTraceXml.lookupStrings[15]);
                traceIndex = Integer.parseInt(traceIndexString);
            }
            if (traceElement.hasAttribute(EchosTraceXml.lookupStrings[29])) {
                gatherIdString = traceElement.getAttribute(EchosTraceXml.lookupStrings[29]);
            }
            else {
                throw new Exception(EchosTraceXml.lookupStrings[45]);
            }
            if (traceElement.hasAttribute(EchosTraceXml.lookupStrings[11])) {
                lineName = traceElement.getAttribute(EchosTraceXml.lookupStrings[11]);
            }
            else {
                throw new Exception(EchosTraceXml.lookupStrings[44]);
            }
            // Numeric conversion waits until every required attribute has been found, so a missing
            // attribute is reported before a bad number.
            gatherId = Long.parseLong(gatherIdString);
            sampleFormat = Integer.parseInt(sampleFormatString);
            // Fields are assigned only after all reads and conversions succeed, so a failed parse
            // never leaves the result partly filled by this call.
            toReturn.surveyName = surveyName;
            toReturn.surveyId = surveyId;
            toReturn.lineName = lineName;
            toReturn.sampleFormat = sampleFormat;
            toReturn.gatherId = gatherId;
            toReturn.traceIndex = traceIndex;
        }
        catch (Exception excp) {
            ExceptionMonitor.add(excp);
        }
        return toReturn;
    }
    
    /**
     * Parses the header the same way as parseTraceHeader but throws instead of swallowing, then
     * needs the native library and an opened survey to locate the gather's file before wrapping it
     * in an EchosTrace bound to the registry.
     */
    public static EchosTrace parseTraceFile(final String xmlHeader, final ComponentRegistry registry) throws Exception {
        try {
            final Document rootDoc = Tools_XML.readDocumentFromString(xmlHeader);
            Element traceElement = null;
            if (rootDoc.hasChildNodes()) {
                final NodeList rootNodes = rootDoc.getChildNodes();
                for (int i = 0, len = rootNodes.getLength(); i < len; ++i) {
                    final Node child = rootNodes.item(i);
                    if (child instanceof Element) {
                        final Element el = (Element)child;
                        // the last matching element wins
                        if (el.getNodeName().equals(EchosTraceXml.lookupStrings[31])) {
                            traceElement = el;
                        }
                    }
                }
            }
            if (traceElement == null) {
                throw new Exception(EchosTraceXml.lookupStrings[2]);
            }
            String surveyId = "";
            String surveyName = "";
            String gatherIdString = "";
            String lineName = "";
            String sampleFormatString = "";
            String traceIndexString = "";
            int traceIndex = -1;
            int sampleFormat = 0;
            long gatherId = 0L;
            if (traceElement.hasAttribute(EchosTraceXml.lookupStrings[38])) {
                surveyId = traceElement.getAttribute(EchosTraceXml.lookupStrings[38]);
            }
            else {
                throw new Exception(EchosTraceXml.lookupStrings[25]);
            }
            if (traceElement.hasAttribute(EchosTraceXml.lookupStrings[14])) {
                surveyName = traceElement.getAttribute(EchosTraceXml.lookupStrings[14]);
            }
            else {
                throw new Exception(EchosTraceXml.lookupStrings[9]);
            }
            if (traceElement.hasAttribute(EchosTraceXml.lookupStrings[46])) {
                sampleFormatString = traceElement.getAttribute(EchosTraceXml.lookupStrings[46]);
            }
            else {
                throw new Exception(EchosTraceXml.lookupStrings[45]);
            }
            if (traceElement.hasAttribute(EchosTraceXml.lookupStrings[29])) {
                gatherIdString = traceElement.getAttribute(EchosTraceXml.lookupStrings[29]);
            }
            else {
                throw new Exception(EchosTraceXml.lookupStrings[45]);
            }
            // As in parseTraceHeader, trace index is optional and stays -1 when the attribute is
            // missing.
            if (traceElement.hasAttribute(EchosTraceXml.lookupStrings[15])) {
                traceIndexString = traceElement.getAttribute(EchosTraceXml.lookupStrings[15]);
                traceIndex = Integer.parseInt(traceIndexString);
            }
            if (traceElement.hasAttribute(EchosTraceXml.lookupStrings[11])) {
                lineName = traceElement.getAttribute(EchosTraceXml.lookupStrings[11]);
            }
            else {
                throw new Exception(EchosTraceXml.lookupStrings[21]);
            }
            // A gather id outside the long range or a sample format outside the int range throws
            // NumberFormatException here, before any native work starts.
            gatherId = Long.parseLong(gatherIdString);
            sampleFormat = Integer.parseInt(sampleFormatString);
            // The native library must be loaded before the survey can be opened; when it is not,
            // the loader's status flags pick the error text.
            final boolean wasLoaded = EchosLoader.loadNativeLibrary();
            if (!wasLoaded) {
                final Exception nativeLoadException = EchosLoader.getLoadError();
                final boolean isES = EchosLoader.isLoaded();
                final boolean isObject = EchosLoader.isReady();
                String msg = EchosTraceXml.lookupStrings[16];
                // The checks run in order and later ones overwrite msg, so when both flags are
                // false the not-ready text wins over the not-loaded text.
                if (!isES) {
                    msg = EchosTraceXml.lookupStrings[5];
                }
                if (!isObject) {
                    msg = EchosTraceXml.lookupStrings[7];
                }
                String nativeExpMsg = "";
                if (nativeLoadException != null) {
                    nativeExpMsg = nativeLoadException.getMessage();
                }
                // The loader's own error message, if any, is appended after a fixed separator;
                // with no recorded error an empty string is appended.
                msg = msg + EchosTraceXml.lookupStrings[26] + nativeExpMsg;
                throw new Exception(msg);
            }
            // The survey is opened from the name, id and sample format read above; a null result
            // is turned into an exception naming the survey.
            final XtParadigmSurvey survey = EchosLoader.openSurvey(surveyName, surveyId, sampleFormat);
            if (survey == null) {
                throw new Exception(EchosTraceXml.lookupStrings[48] + surveyName + "" + surveyId);
            }
            XtParadigmFileRec targetFileRec = null;
            final XtParadigmFileRecList fileRecList = survey.getFileRecList();
            // Linear search over the survey's file records; the first record whose gather id
            // equals the header's is used, so duplicate ids resolve to the earliest one.
            for (int fileIndex = 0, numFiles = fileRecList.size(); fileIndex < numFiles; ++fileIndex) {
                final XtParadigmFileRec currentFileRec = fileRecList.get(fileIndex);
                final long curGatherId = currentFileRec.getGatherId();
                currentFileRec.getLineName();
                if (curGatherId == gatherId) {
                    targetFileRec = currentFileRec;
                    break;
                }
            }
            // No record with the requested gather id means the header points at data that is not
            // in this survey, so the call fails with the id and survey name in the message.
            if (targetFileRec == null) {
                throw new Exception(EchosTraceXml.lookupStrings[1] + Long.toString(gatherId) + EchosTraceXml.lookupStrings[49] + surveyName);
            }
            // The trace file is built from the matched record, and the EchosTrace keeps it
            // together with the parsed header values and the caller's registry.
            final XtParadigmTraceFile traceFile = new XtParadigmTraceFile(targetFileRec);
            final EchosTrace echosTrace = new EchosTrace(registry, traceFile, surveyName, surveyId, lineName, gatherId, sampleFormat, traceIndex);
            return echosTrace;
        }
        catch (Exception excp) {
            ExceptionMonitor.add(excp);
            throw excp;
        }
    }
    
    /**
     * Does the same attribute checks, library loading, survey opening and gather search as
     * parseTraceFile but returns just the trace file and ignores any trace index attribute.
     */
    public static XtParadigmTraceFile readTraceFileById(final String xmlHeader) throws Exception {
        try {
            XtParadigmTraceFile result = null;
            final Document rootDoc = Tools_XML.readDocumentFromString(xmlHeader);
            // Only the document's root element is checked, unlike the child scan in the other
            // parsers; a different root name means failure.
            final Element traceElement = rootDoc.getDocumentElement().getNodeName().equals(EchosTraceXml.lookupStrings[31]) ? rootDoc.getDocumentElement() : null;
            if (traceElement == null) {
                throw new Exception(EchosTraceXml.lookupStrings[2]);
            }
            String surveyId = "";
            String surveyName = "";
            String gatherIdString = "";
            String lineName = "";
            String sampleFormatString = "";
            int sampleFormat = 0;
            long gatherId = 0L;
            if (traceElement.hasAttribute(EchosTraceXml.lookupStrings[38])) {
                surveyId = traceElement.getAttribute(EchosTraceXml.lookupStrings[38]);
            }
            else {
                throw new Exception(EchosTraceXml.lookupStrings[25]);
            }
            if (traceElement.hasAttribute(EchosTraceXml.lookupStrings[14])) {
                surveyName = traceElement.getAttribute(EchosTraceXml.lookupStrings[14]);
            }
            else {
                throw new Exception(EchosTraceXml.lookupStrings[9]);
            }
            if (traceElement.hasAttribute(EchosTraceXml.lookupStrings[46])) {
                sampleFormatString = traceElement.getAttribute(EchosTraceXml.lookupStrings[46]);
            }
            else {
                throw new Exception(EchosTraceXml.lookupStrings[45]);
            }
            if (traceElement.hasAttribute(EchosTraceXml.lookupStrings[29])) {
                gatherIdString = traceElement.getAttribute(EchosTraceXml.lookupStrings[29]);
            }
            else {
                throw new Exception(EchosTraceXml.lookupStrings[45]);
            }
            if (traceElement.hasAttribute(EchosTraceXml.lookupStrings[11])) {
                lineName = traceElement.getAttribute(EchosTraceXml.lookupStrings[11]);
            }
            else {
                throw new Exception(EchosTraceXml.lookupStrings[21]);
            }
            gatherId = Long.parseLong(gatherIdString);
            sampleFormat = Integer.parseInt(sampleFormatString);
            // Same native-library gate as in parseTraceFile, with its own message texts for the
            // not-loaded and not-ready cases.
            final boolean wasLoaded = EchosLoader.loadNativeLibrary();
            if (!wasLoaded) {
                final Exception nativeLoadException = EchosLoader.getLoadError();
                final boolean isES = EchosLoader.isLoaded();
                final boolean isObject = EchosLoader.isReady();
                String msg = EchosTraceXml.lookupStrings[10];
                if (!isES) {
                    msg = EchosTraceXml.lookupStrings[37];
                }
                if (!isObject) {
                    msg = EchosTraceXml.lookupStrings[28];
                }
                String nativeExpMsg = "";
                if (nativeLoadException != null) {
                    nativeExpMsg = nativeLoadException.getMessage();
                }
                msg = msg + EchosTraceXml.lookupStrings[34] + nativeExpMsg;
                throw new Exception(msg);
            }
            final XtParadigmSurvey survey = EchosLoader.openSurvey(surveyName, surveyId, sampleFormat);
            if (survey == null) {
                throw new Exception(EchosTraceXml.lookupStrings[33] + surveyName + "" + surveyId);
            }
            // First record with a matching gather id wins; later records with the same id are
            // never reached.
            XtParadigmFileRec targetFileRec = null;
            final XtParadigmFileRecList fileRecList = survey.getFileRecList();
            for (int fileIndex = 0, numFiles = fileRecList.size(); fileIndex < numFiles; ++fileIndex) {
                final XtParadigmFileRec currentFileRec = fileRecList.get(fileIndex);
                final long curGatherId = currentFileRec.getGatherId();
                currentFileRec.getLineName();
                if (curGatherId == gatherId) {
                    targetFileRec = currentFileRec;
                    break;
                }
            }
            if (targetFileRec == null) {
                throw new Exception(EchosTraceXml.lookupStrings[41] + Long.toString(gatherId) + EchosTraceXml.lookupStrings[3] + surveyName);
            }
            final XtParadigmTraceFile traceFile = new XtParadigmTraceFile(targetFileRec);
            result = traceFile;
            return result;
        }
        catch (Exception excp) {
            ExceptionMonitor.add(excp);
            throw excp;
        }
    }
    
    /**
     * Resolves, for every channel in the registry, where its header lives in this gather and what
     * type it has; returns true whenever it does not throw.
     */
    public static boolean applyGatherValues(final XtParadigmTfGather gather, final ComponentRegistry compReg) throws Exception {
        if (gather == null) {
            throw new Exception(EchosTraceXml.lookupStrings[17]);
        }
        if (compReg == null) {
            throw new Exception(EchosTraceXml.lookupStrings[35]);
        }
        // Channels are addressed by position from 0 up to getNumChannels minus one, so every
        // channel spec is refreshed on each call.
        for (int componentId = 0, numComponents = compReg.getNumChannels(); componentId < numComponents; ++componentId) {
            final ComponentRegistry.ChannelSpec channelSpec = compReg.getChannelSpec(componentId);
            channelSpec.headerIndex = gather.getHeaderIndex(channelSpec.headerId);
            channelSpec.dataType = gather.getHeaderType(channelSpec.headerId);
            // A negative header index from the gather marks the channel absent; fillEnsemble then
            // writes the channel's default value instead of reading the gather.
            channelSpec.isPresent = channelSpec.headerIndex >= 0;
        }
        return true;
    }
    
    public void processEnsemble(final com.PecosCore.Ensemble.Ensemble ensemble, final int[] header, final int index, final boolean out, final boolean header2) throws Exception {
    }
    
    /**
     * Appends one ensemble trace per gather trace, optionally filling header columns from the
     * registry mapping and copying samples through the cursor into the shared trace buffer, then
     * computes azimuth and offset for the whole ensemble.
     */
    public static boolean fillEnsemble(final ComponentRegistry compReg, final XtParadigmTfGather gather, final Ensemble ensemble, final boolean includeHeaders, final boolean includeData, final TraceCursor cursor, final int expectedSamples, final float[] trace) throws Exception {
        if (gather == null) {
            throw new Exception(EchosTraceXml.lookupStrings[23]);
        }
        if (ensemble == null) {
            throw new Exception(EchosTraceXml.lookupStrings[39]);
        }
        // The non-short-circuit operator still evaluates both sides, but the exception is raised
        // only when data is requested without a cursor; a null cursor is accepted when includeData
        // is false.
        if (cursor == null & includeData) {
            throw new Exception(EchosTraceXml.lookupStrings[18]);
        }
        // Binding the registry to the ensemble's dictionary and refreshing header positions
        // happens once per call, before any trace is added, so every trace uses the same mapping.
        if (includeHeaders) {
            compReg.bindDictionary(ensemble.dictionary());
            applyGatherValues(gather, compReg);
        }
        final int numComponents = compReg.getNumChannels();
        final int numSamples = gather.getNumSamples();
        if (includeData) {
            // Data copying requires the caller's expected count, the gather's count and the buffer
            // length to agree exactly; for example 1000, 1000 and a 1000-float buffer pass, while
            // a 1001-float buffer is rejected.
            if (expectedSamples != numSamples) {
                throw new Exception(EchosTraceXml.lookupStrings[40]);
            }
            if (trace == null) {
                throw new Exception(EchosTraceXml.lookupStrings[47]);
            }
            if (trace.length != numSamples) {
                throw new Exception(EchosTraceXml.lookupStrings[30]);
            }
        }
        // A gather with zero traces adds nothing, but azimuth and offset are still computed
        // afterwards.
        for (int numTraces = gather.getNumTraces(), traceIndex = 0; traceIndex < numTraces; ++traceIndex) {
            final EnsembleTrace currentTrace = ensemble.addTrace();
            final FloatArrayWrapper amplitudes = currentTrace.data();
            final Column_Abstract header = currentTrace.header();
            if (includeHeaders) {
                for (int compId = 0; compId < numComponents; ++compId) {
                    final ComponentRegistry.ChannelSpec channelSpec = compReg.getChannelSpec(compId);
                    // Absent channels take their default value as a double, whatever their
                    // declared type.
                    if (channelSpec.headerIndex < 0) {
                        header.putDouble(channelSpec.column, channelSpec.defaultValue);
                    }
                    else if (channelSpec.dataType == DataType2.XtTypeInt) {
                        final int val = gather.getIntHeader(traceIndex, channelSpec.headerIndex);
                        header.putInt(channelSpec.column, val);
                    }
                    else if (channelSpec.dataType == DataType2.XtTypeFloat) {
                        final float val2 = gather.getFloatHeader(traceIndex, channelSpec.headerIndex);
                        header.putFloat(channelSpec.column, val2);
                    }
                    else if (channelSpec.dataType == DataType2.XtTypeDouble) {
                        final double val3 = gather.getDoubleHeader(traceIndex, channelSpec.headerIndex);
                        header.putDouble(channelSpec.column, val3);
                    }
                    else {
                        header.putDouble(channelSpec.column, channelSpec.defaultValue);
                    }
                }
            }
            if (includeData) {
                // The first sample coordinate is fixed at 0 for every trace, and the interval is
                // the gather's value narrowed to float.
                final float gridPos = 0.0f;
                final float sampleInterval = (float)gather.getSampleInterval();
                // The cursor is refilled for each trace, then copied sample by sample into the
                // caller's buffer, so the same buffer is reused for every trace.
                gather.readTrace(traceIndex, cursor, numSamples);
                for (int sampleIndex = 0; sampleIndex < numSamples; ++sampleIndex) {
                    final float sampleValue = TraceUtil.getSample(cursor, sampleIndex);
                    trace[sampleIndex] = sampleValue;
                }
                amplitudes.insertArray(trace, numSamples);
                amplitudes.setFirstSampleCoord(gridPos);
                amplitudes.setSampleInterval(sampleInterval);
            }
        }
        // Runs after all traces are added so the computation sees the complete ensemble.
        Tools_Ensemble.computeAzimuthAndOffset(ensemble);
        return true;
    }
    
    /**
     * Opens the trace file if it is not open yet and reads each requested trace id into a reusable
     * cursor and header object; always returns true when nothing throws.
     */
    public static boolean readTraces(final XtParadigmTraceFile traceFile, final ComponentRegistry compReg, final Ensemble ensemble, final long[] traceIds, final int maxTraces, final boolean includeHeaders, final boolean includeData, final float[] trace) throws Exception {
        try {
            if (traceFile == null) {
                throw new Exception(EchosTraceXml.lookupStrings[12]);
            }
            final long startTime = System.nanoTime();
            // Headers are handled only with a registry present, and data only when requested, the
            // file has samples and a buffer is supplied.
            final boolean doHeaders = includeHeaders && compReg != null;
            final int numSamples = traceFile.getNumSamples();
            final boolean doData = includeData && numSamples > 0 && trace != null;
            boolean physicalSeek = true;
            final boolean assignHeaderValuesOnEnsemble = true;
            final float sampleInterval = 0.0f;
            // The number of ids processed is the smaller of maxTraces and the array length; for
            // example maxTraces 10 with 4 ids reads 4, and a negative maxTraces reads none.
            final int numTracesToLoad = Math.min(maxTraces, traceIds.length);
            // An open state of 0 triggers an open attempt; a failed open stops the call with the
            // file name in the message.
            if (traceFile.getOpenState() == 0) {
                physicalSeek = traceFile.open();
                if (!physicalSeek) {
                    throw new Exception(EchosTraceXml.lookupStrings[0] + traceFile.getFileName());
                }
            }
            // The file's trace count is read once and used as the exclusive upper bound for valid
            // ids.
            final long tracesInTraceFile = traceFile.getNumTraces();
            final XtTraceHeader traceHeader = new XtTraceHeader(traceFile);
            final TraceCursor traceCursor = TraceUtil.createCursor(numSamples);
            // Read option and access mode are set once before the loop so every read below uses
            // them.
            traceFile.setReadOption(EchosTraceXml.lookupStrings[24]);
            traceFile.setAccessMode(EchosTraceXml.lookupStrings[4]);
            for (int i = 0; i < numTracesToLoad; ++i) {
                final long traceId = traceIds[i];
                // Ids that are negative or not below the file's trace count are skipped silently
                // rather than raising an error.
                if (traceId >= 0L && traceId < tracesInTraceFile) {
                    traceFile.readTrace(traceCursor, numSamples, 0, traceHeader, traceId);
                }
            }
        }
        catch (Exception excp) {
            ExceptionMonitor.add(excp);
            throw excp;
        }
        return true;
    }
    
    static {
        // Decodes the lookup string table from its two encoded blocks
        final String[] decoded = new String[50];
        // count is the next free slot in the 50-entry table and advances once per decoded entry.
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '"';
        int pos = -1;
        // Each block has its own key; the first block starts with key 87 and a first entry length
        // given by the char value of chunkLength.
        int key = 87;
        boolean lastBlob = false;
        while (true) {
            pos++;
            // A block of length zero ends decoding at once, leaving the table slots that were not
            // reached as null.
            if (blobLength == 0) break;
            // pos has just been advanced past the length character, so the substring covers
            // exactly chunkLength characters of the entry.
            final char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                int mask;
                // The mask cycles through seven values by position within the entry; with key 87
                // the first character is XORed with 87 ^ 23 = 64, and the eighth character reuses
                // that same factor.
                switch (i % 7) {
                    case 0:
                        mask = 23;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 114;
                        break;
                    case 3:
                        mask = 67;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 48;
                        break;
                    default:
                        mask = 7;
                        break;
                }
                chars[i] = (char)(chars[i] ^ (key ^ mask));
            }
            // Interning lets the attribute and element names share one instance with equal strings
            // elsewhere.
            decoded[count++] = new String(chars).intern();
            // The character right after an entry holds the next entry's length; when pos reaches
            // the block's end there is no further length to read.
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            // After the second block is finished the table is complete and decoding stops.
            if (lastBlob) {
                break;
            }
            // Switches to the second block, with key 101 and a first entry length of 12, and marks
            // it as the last one.
            blob = "";
            blobLength = "".length();
            chunkLength = '\f';
            pos = -1;
            key = 101;
            lastBlob = true;
        }
        // The named constants are taken from the finished table, so they must be assigned after
        // the loop and not before.
        lookupStrings = decoded;
        ATTR_LINE_NAME = lookupStrings[11];
        ATTR_SURVEY_NAME = lookupStrings[14];
        ATTR_TRACE_INDEX = lookupStrings[15];
        ATTR_GATHER_ID = lookupStrings[29];
        ATTR_SAMPLE_FORMAT = lookupStrings[46];
        ATTR_SURVEY_ID = lookupStrings[38];
        TRACE_ELEMENT = lookupStrings[31];
    }
}
