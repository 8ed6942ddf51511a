package com.uc.quark.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderParserTest {

    private final HeaderParser parser = new HeaderParser();

    @Test
    public void plainAndQuotedValues() {
        // Parameter names match regardless of case.
        assertEquals("report.pdf", parser.matchParameters("filename", "attachment; FileName=report.pdf"));
        // A separator inside quotes belongs to the value.
        assertEquals("my report; final.pdf",
                parser.matchParameters("filename", "attachment; filename=\"my report; final.pdf\"; size=12"));
        // An apostrophe is no quote, and a plus sign stays one.
        assertEquals("Tom's file.txt", parser.matchParameters("filename", "attachment; filename=\"Tom's file.txt\"; size=12"));
        assertEquals("a+b.txt", parser.matchParameters("filename", "attachment; filename=a+b.txt"));
    }

    @Test
    public void charsetEncodedAndContinuedValues() {
        // The starred form is charset'language'percent-bytes, and the language may be empty.
        assertEquals("\u4e2d\u6587.txt",
                parser.matchParameters("filename", "attachment; filename*=UTF-8''%E4%B8%AD%E6%96%87.txt"));
        // The extended form wins over the plain one sent beside it.
        assertEquals("\u20ac rates.txt", parser.matchParameters("filename",
                "attachment; filename=\"EURO rates.txt\"; filename*=UTF-8''%E2%82%AC%20rates.txt"));
        // Pieces are joined by index, whatever their order; the first piece's charset carries over.
        assertEquals("\u4e2d\u6587.txt", parser.matchParameters("filename",
                "attachment; filename*1*=%E6%96%87; filename*2=.txt; filename*0*=UTF-8'zh'%E4%B8%AD"));
        // Without a charset, bytes that are not UTF-8 are read as GBK.
        assertEquals("\u4e2d\u6587.txt", parser.matchParameters("filename", "attachment; filename=%D6%D0%CE%C4.txt"));
    }

    @Test
    public void mimeEncodedWordsUseTheirOwnCharsets() {
        // Two encoded words separated only by a space are joined without it, each decoded with its
        // own charset.
        assertEquals("\u4e2d\u6587\u4e2d\u6587", parser.matchParameters("filename",
                "attachment; filename=\"=?UTF-8?B?5Lit5paH?= =?GBK?B?1tDOxA==?=\""));
    }

    @Test
    public void rejections() {
        // An empty parameter name matches nothing.
        assertNull(parser.matchParameters("", "attachment; filename=a.txt"));
        // A null header gives null, not an exception.
        assertNull(parser.matchParameters("filename", null));
        assertNull(parser.matchParameters("filename", "attachment; name=a.txt"));
        // An empty quoted value counts as absent.
        assertNull(parser.matchParameters("filename", "attachment; filename=\"\""));
        // A name followed by '*' and something other than '=' or an index is not this parameter.
        assertNull(parser.matchParameters("filename", "attachment; filename*x=a.txt"));
        // An extended value lacking its second apostrophe is rejected.
        assertNull(parser.matchParameters("filename", "attachment; filename*=UTF-8'en"));
        // A malformed encoded word yields null, not the raw text.
        assertNull(parser.matchParameters("filename", "attachment; filename==?UTF-8?="));
    }
}
