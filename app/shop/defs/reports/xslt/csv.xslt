<?xml version="1.0" encoding="UTF-8"?>
<!-- One CSV line per exported row: the field values, quoted, separated by semicolons. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:template match="/">
    <xsl:for-each select="/*/*">
      <xsl:for-each select="*">
        <xsl:if test="position() &gt; 1">;</xsl:if>
        <xsl:text>"</xsl:text><xsl:value-of select="translate(., '&quot;', &quot;'&quot;)"/><xsl:text>"</xsl:text>
      </xsl:for-each>
      <xsl:text>&#10;</xsl:text>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
