<?xml version="1.0" encoding="UTF-8"?>
<!-- Ajuste final del ATS obtenido de Excel (después de excelToAts.xsl), antes de importarlo: quita los espacios
     sobrantes de los valores y los elementos que quedaron sin ningún valor. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

    <xsl:strip-space elements="*"/>

    <xsl:template match="*">
        <xsl:if test="normalize-space(.) != ''">
            <xsl:copy><xsl:apply-templates select="@* | node()"/></xsl:copy>
        </xsl:if>
    </xsl:template>

    <xsl:template match="@*">
        <xsl:copy/>
    </xsl:template>

    <xsl:template match="text()">
        <xsl:value-of select="normalize-space(.)"/>
    </xsl:template>

</xsl:stylesheet>
