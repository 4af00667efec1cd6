package com.BrasaLin.Refraction.DelayTime;

/**
 * The working state of a DelayTimeProcessor; it holds nothing yet.
 */
public class DelayTimeState
{
}
