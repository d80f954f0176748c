<?xml version="1.0" encoding="UTF-8"?>
<!-- Header line of a CSV report: the localized column names of the first exported row. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:template match="/">
    <xsl:for-each select="/*/*[1]/*">
      <xsl:if test="position() &gt; 1">;</xsl:if>
      <xsl:text>"</xsl:text><xsl:value-of select="@localized"/><xsl:text>"</xsl:text>
    </xsl:for-each>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>
</xsl:stylesheet>
