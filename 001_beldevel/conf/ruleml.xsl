<?xml version="1.0" encoding="UTF-8"?>
<!--
  RuleML 0.91 to BVR, named in conf/bvrconfig.xml for the language "RuleML"
  (the RuleML element of a BVR document; its content arrives in a root element).
  An Atom with a Rel and two arguments (Ind: a resource, Var: a variable; the
  iri attribute when given, else the text) becomes a triple; an Implies (if/then,
  or premise first and conclusion second; an And of atoms as premise) becomes a
  rule that asserts its conclusion.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:template match="/">
    <BaseVISor>
      <!-- the prefixes of the BVR document, which come on the root element -->
      <xsl:copy-of select="/*/namespace::*"/>
      <xsl:apply-templates select="//Assert/Atom | //Assert/Implies"/>
    </BaseVISor>
  </xsl:template>

  <xsl:template match="Atom">
    <triple><xsl:call-template name="slots"/></triple>
  </xsl:template>

  <xsl:template match="Implies">
    <rule>
      <condition>
        <xsl:for-each select="(if | *[1][not(self::then)])[1]/descendant-or-self::Atom">
          <triple><xsl:call-template name="slots"/></triple>
        </xsl:for-each>
      </condition>
      <action>
        <xsl:for-each select="(then | *[2][not(self::if)])[1]/descendant-or-self::Atom">
          <assert><xsl:call-template name="slots"/></assert>
        </xsl:for-each>
      </action>
    </rule>
  </xsl:template>

  <!-- subject, predicate and object of the current Atom -->
  <xsl:template name="slots">
    <xsl:apply-templates select="(Ind | Var)[1]"><xsl:with-param name="slot" select="'subject'"/></xsl:apply-templates>
    <xsl:apply-templates select="Rel"><xsl:with-param name="slot" select="'predicate'"/></xsl:apply-templates>
    <xsl:apply-templates select="(Ind | Var)[2]"><xsl:with-param name="slot" select="'object'"/></xsl:apply-templates>
  </xsl:template>

  <xsl:template match="Rel | Ind">
    <xsl:param name="slot"/>
    <xsl:element name="{$slot}">
      <xsl:attribute name="resource">
        <xsl:choose>
          <xsl:when test="@iri"><xsl:value-of select="@iri"/></xsl:when>
          <xsl:otherwise><xsl:value-of select="normalize-space()"/></xsl:otherwise>
        </xsl:choose>
      </xsl:attribute>
    </xsl:element>
  </xsl:template>

  <xsl:template match="Var">
    <xsl:param name="slot"/>
    <xsl:element name="{$slot}">
      <xsl:attribute name="variable"><xsl:value-of select="normalize-space()"/></xsl:attribute>
    </xsl:element>
  </xsl:template>
</xsl:stylesheet>
