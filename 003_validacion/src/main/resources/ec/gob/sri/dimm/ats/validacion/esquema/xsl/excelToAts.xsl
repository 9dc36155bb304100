<?xml version="1.0" encoding="UTF-8"?>
<!-- Libro de Excel guardado como "Hoja de cálculo XML 2003" (SpreadsheetML) al ATS vigente (at.xsd).
     Forma esperada del libro:
     - Una hoja por sección, con el nombre del elemento del ATS: "iva" (datos del informante), "compras", "ventas",
       "ventasEstablecimiento", "exportaciones", "recap", "fideicomisos", "anulados", "rendFinancieros". Las hojas
       que falten no se informan; el orden de las hojas no importa y las de otros nombres se ignoran.
     - La primera fila de cada hoja es el encabezado, sin celdas vacías: en cada columna el nombre del elemento del
       ATS, en el orden de at.xsd. Cada fila siguiente es un registro de la sección (detalleCompras, detalleVentas,
       ventaEst, detalleExportaciones, ...). En la hoja "iva" la segunda fila es la cabecera del anexo
       (TipoIDInformante, IdInformante, razonSocial, Anio, Mes, numEstabRuc, totalVentas, codigoOperativo).
     - Los elementos anidados se nombran con su ruta: "pagoExterior/pagoLocExt", "air/detalleAir/codRetAir". Una
       repetición lleva su número entre corchetes desde la segunda: "air/detalleAir[2]/codRetAir",
       "formasDePago/formaPago[2]". Las columnas seguidas con el mismo prefijo forman un mismo elemento.
     - Las celdas vacías no se informan. Los códigos ("01", "001") y el mes van como texto; las fechas, como fecha de
       Excel o texto dd/mm/aaaa; los valores, como número.
     Ejemplo: hoja "compras", encabezado codSustento | tpIdProv | idProv | ... | pagoExterior/pagoLocExt |
     air/detalleAir/codRetAir | air/detalleAir/baseImpAir | air/detalleAir/porcentajeAir | air/detalleAir/valRetAir -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
        xmlns:ss="urn:schemas-microsoft-com:office:spreadsheet" xmlns:exsl="http://exslt.org/common"
        exclude-result-prefixes="ss exsl">

    <xsl:variable name="secciones" select="' compras ventas ventasEstablecimiento exportaciones recap fideicomisos anulados rendFinancieros '"/>

    <xsl:template match="/">
        <iva>
            <xsl:for-each select="ss:Workbook/ss:Worksheet[@ss:Name = 'iva']/ss:Table/ss:Row[2]">
                <xsl:call-template name="fila"/>
            </xsl:for-each>
            <xsl:apply-templates select="ss:Workbook/ss:Worksheet[contains($secciones, concat(' ', @ss:Name, ' '))]">
                <xsl:sort select="string-length(substring-before($secciones, concat(' ', @ss:Name, ' ')))" data-type="number"/>
            </xsl:apply-templates>
        </iva>
    </xsl:template>

    <!-- Una sección: un registro por fila con datos -->
    <xsl:template match="ss:Worksheet">
        <xsl:variable name="registro">
            <xsl:choose>
                <xsl:when test="@ss:Name = 'ventasEstablecimiento'">ventaEst</xsl:when>
                <xsl:otherwise>
                    <xsl:value-of select="concat('detalle', translate(substring(@ss:Name, 1, 1), 'cvearf', 'CVEARF'), substring(@ss:Name, 2))"/>
                </xsl:otherwise>
            </xsl:choose>
        </xsl:variable>
        <xsl:variable name="filas" select="ss:Table/ss:Row[position() > 1][ss:Cell/ss:Data[normalize-space()]]"/>
        <xsl:if test="$filas">
            <xsl:element name="{@ss:Name}">
                <xsl:for-each select="$filas">
                    <xsl:element name="{$registro}">
                        <xsl:call-template name="fila"/>
                    </xsl:element>
                </xsl:for-each>
            </xsl:element>
        </xsl:if>
    </xsl:template>

    <!-- Los elementos de una fila: cada celda con dato lleva la ruta de su columna en el encabezado (la columna cuenta
         los saltos ss:Index de Excel) -->
    <xsl:template name="fila">
        <xsl:variable name="encabezado" select="../ss:Row[1]/ss:Cell"/>
        <xsl:variable name="celdas">
            <xsl:for-each select="ss:Cell[ss:Data[normalize-space()]]">
                <xsl:variable name="ancla" select="(preceding-sibling::ss:Cell[@ss:Index] | self::ss:Cell[@ss:Index])[last()]"/>
                <xsl:variable name="columna" select="count(preceding-sibling::ss:Cell) + 1 + sum($ancla/@ss:Index)
                        - count($ancla/preceding-sibling::ss:Cell) - count($ancla)"/>
                <c i="{position()}" r="{normalize-space($encabezado[$columna])}">
                    <xsl:choose>
                        <xsl:when test="ss:Data/@ss:Type = 'DateTime'">
                            <xsl:value-of select="concat(substring(ss:Data, 9, 2), '/', substring(ss:Data, 6, 2), '/', substring(ss:Data, 1, 4))"/>
                        </xsl:when>
                        <xsl:otherwise><xsl:value-of select="normalize-space(ss:Data)"/></xsl:otherwise>
                    </xsl:choose>
                </c>
            </xsl:for-each>
        </xsl:variable>
        <xsl:call-template name="elementos">
            <xsl:with-param name="celdas" select="exsl:node-set($celdas)/c[@r != '']"/>
            <xsl:with-param name="prefijo" select="''"/>
        </xsl:call-template>
    </xsl:template>

    <!-- Elementos de las celdas bajo el prefijo de ruta: las celdas seguidas con el mismo paso siguiente forman un
         elemento (con sus celdas debajo) o, si es el último paso, cada una es un elemento con su valor -->
    <xsl:template name="elementos">
        <xsl:param name="celdas"/>
        <xsl:param name="prefijo"/>
        <xsl:variable name="largo" select="string-length($prefijo)"/>
        <xsl:for-each select="$celdas">
            <xsl:variable name="p" select="position()"/>
            <xsl:variable name="paso" select="substring-before(concat(substring(@r, $largo + 1), '/'), '/')"/>
            <xsl:if test="$p = 1 or substring-before(concat(substring($celdas[$p - 1]/@r, $largo + 1), '/'), '/') != $paso">
                <xsl:variable name="fin" select="$celdas[position() > $p][substring-before(concat(substring(@r, $largo + 1), '/'), '/') != $paso][1]"/>
                <xsl:variable name="grupo" select="$celdas[position() >= $p][not($fin) or @i &lt; $fin/@i]"/>
                <xsl:variable name="nombre" select="substring-before(concat($paso, '['), '[')"/>
                <xsl:choose>
                    <xsl:when test="contains(substring(@r, $largo + 1), '/')">
                        <xsl:element name="{$nombre}">
                            <xsl:call-template name="elementos">
                                <xsl:with-param name="celdas" select="$grupo"/>
                                <xsl:with-param name="prefijo" select="concat($prefijo, $paso, '/')"/>
                            </xsl:call-template>
                        </xsl:element>
                    </xsl:when>
                    <xsl:otherwise>
                        <xsl:for-each select="$grupo">
                            <xsl:element name="{$nombre}"><xsl:value-of select="."/></xsl:element>
                        </xsl:for-each>
                    </xsl:otherwise>
                </xsl:choose>
            </xsl:if>
        </xsl:for-each>
    </xsl:template>

</xsl:stylesheet>
